/*
 * Turns a key function of index and item into a key lookup by index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

internal class WiwProfileEditorItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
