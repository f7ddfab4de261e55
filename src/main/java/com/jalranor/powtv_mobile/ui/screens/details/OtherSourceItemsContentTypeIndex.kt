/*
 * Turns a content-type function over playlist items into one that takes an index, by first reading
 * the item at that position.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class OtherSourceItemsContentTypeIndex(
    private val contentType: (PlaylistItem) -> Any?,
    private val items: List<PlaylistItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
