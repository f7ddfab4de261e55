/*
 * Gives every index a null content type, reading the item first so an out-of-range index still
 * throws.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class ItemsIndexedContentTypeLambda(
    private val items: List<PlaylistItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
