/*
 * A key function that ignores its argument and always returns null.
 */
package com.jalranor.powtv_mobile.ui.screens.details

object ItemsDefaultKeyNull : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
