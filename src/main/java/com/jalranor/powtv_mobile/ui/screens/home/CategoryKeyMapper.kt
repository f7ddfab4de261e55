/*
 * Turns a per-item key function into an index-based one by fetching the item at that index before
 * applying it.
 */
package com.jalranor.powtv_mobile.ui.screens.home

class CategoryKeyMapper(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Any?) -> Any? {

    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    operator fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
