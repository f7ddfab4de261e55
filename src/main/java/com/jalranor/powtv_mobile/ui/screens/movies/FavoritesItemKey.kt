/*
 * Maps an index to the key of items[index]; an out-of-range index throws.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class FavoritesItemKey(
    private val key: (PlaylistItem) -> Any,
    private val items: List<PlaylistItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
