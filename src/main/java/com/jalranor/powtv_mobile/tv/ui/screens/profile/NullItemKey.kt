/*
 * Key function that ignores its item and always returns null.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

// TvProfileSelectionScreen
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
