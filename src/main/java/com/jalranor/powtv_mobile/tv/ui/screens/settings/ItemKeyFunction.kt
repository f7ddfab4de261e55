/*
 * Turns an index into a key by passing it, with the item at that index, to key.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import com.jalranor.powtv_mobile.data.model.PlaylistItem

private class ItemKeyFunction(
    private val key: (index: Int, item: PlaylistItem) -> Any,
    private val items: List<PlaylistItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
