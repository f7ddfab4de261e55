/*
 * Turns a per-item key function into an index-based one by looking the item up in items by index.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class FavoritesItemsKey(
    private val key: (PlaylistItem) -> Any,
    private val items: List<PlaylistItem>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
