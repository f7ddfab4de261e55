/*
 * Adapts an item-based content-type function to index lookups by reading items[index] first.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

class ItemContentTypeLambda(
    private val contentType: ((Any?) -> Any?),
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
