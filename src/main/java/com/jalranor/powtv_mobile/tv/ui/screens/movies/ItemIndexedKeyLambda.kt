/*
 * Adapts an (index, item) key function to index-only calls by fetching items[index].
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

class ItemIndexedKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }

}
