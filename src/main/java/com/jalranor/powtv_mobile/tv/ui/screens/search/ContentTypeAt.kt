package com.jalranor.powtv_mobile.tv.ui.screens.search

/**
 * Maps an item index to the content type of the item at that index.
 */
class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
