/*
 * Turns a per-item key function into a lookup by index; out-of-range indexes throw.
 */
package com.jalranor.powtv_mobile.ui.screens.details

class ItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
