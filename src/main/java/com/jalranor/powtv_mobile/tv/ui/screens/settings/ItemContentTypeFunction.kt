/*
 * Gives every playlist item index a null content type.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import com.jalranor.powtv_mobile.data.model.PlaylistItem

private class ItemContentTypeFunction(
    private val items: List<PlaylistItem>,
) : (Int) -> Any? {
    // Items have no content type.
    override fun invoke(index: Int): Any? {
        // Indexing still throws on an out-of-range index.
        items[index]
        return null
    }
}
