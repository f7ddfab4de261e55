/*
 * Maps a lazy list index to the content type of that item.
 */
package com.jalranor.powtv_mobile.ui.screens.home

class FeaturedCarouselItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
