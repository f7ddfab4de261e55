/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

private object FirstItemsNullContentType : (Any) -> Any? {
    override fun invoke(index: Any): Any? = null
}
