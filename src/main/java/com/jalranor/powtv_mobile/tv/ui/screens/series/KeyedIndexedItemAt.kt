/*
 * Turns an index-and-item key function into one taking only a list index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

internal class KeyedIndexedItemAt(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
