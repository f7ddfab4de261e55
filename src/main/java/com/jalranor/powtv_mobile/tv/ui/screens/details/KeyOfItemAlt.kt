/*
 * Gives the key of the item at an index in items.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

internal class KeyOfItemAlt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
