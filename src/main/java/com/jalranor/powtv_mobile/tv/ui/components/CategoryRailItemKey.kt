/*
 * Turns the (index, item) key function into an index-only one over items.
 */
package com.jalranor.powtv_mobile.tv.ui.components

internal class CategoryRailItemKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
