/*
 * Converts a per-item key function into an index-based one for the continue-watching list by
 * reading the item at that index.
 */
package com.jalranor.powtv_mobile.ui.screens.home

class ContinueWatchingKeyMapper(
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
