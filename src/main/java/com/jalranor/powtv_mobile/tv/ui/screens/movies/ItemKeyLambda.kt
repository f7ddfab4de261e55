/*
 * Turns an item key function into an index key via items[index].
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

class ItemKeyLambda(
    private val key: ((Any?) -> Any),
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
