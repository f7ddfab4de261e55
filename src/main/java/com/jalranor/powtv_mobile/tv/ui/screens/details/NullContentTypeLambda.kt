/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

private object NullContentTypeLambda : (Any) -> Nothing? {

    override fun invoke(p1: Any): Nothing? = null
}
