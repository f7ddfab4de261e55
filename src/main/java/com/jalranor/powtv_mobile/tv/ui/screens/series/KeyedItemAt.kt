/*
 * Turns a per-item key function into one taking a list index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

internal class KeyedItemAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
