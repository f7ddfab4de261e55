/*
 * Returns the key of the Item5 at the given index; an out-of-range index throws.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

// Preserving lazy list item identity.
private class FirstItemsKeyLookup(
    private val key: (Item5) -> Any,
    private val items: List<Item5>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
