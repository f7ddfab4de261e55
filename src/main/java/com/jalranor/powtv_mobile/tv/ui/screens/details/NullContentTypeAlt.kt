/*
 * Assigns no content type: any input, including null, yields null.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

internal object NullContentTypeAlt : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? = null
}
