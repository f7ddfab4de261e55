/*
 * Adapts a two-argument key function to index-only form by looking up items[index] first.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

internal class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
