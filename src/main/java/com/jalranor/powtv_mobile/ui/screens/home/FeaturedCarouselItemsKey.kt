/*
 * Maps a lazy list index to the key of that item.
 */
package com.jalranor.powtv_mobile.ui.screens.home

class FeaturedCarouselItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
