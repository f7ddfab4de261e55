/*
 * Binds one playlist item to a click callback as a no-argument function that passes that item
 * back.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class FavoritesItemClick(
    private val onItemClick: (PlaylistItem) -> Unit,
    private val item: PlaylistItem,
) : () -> Unit {
    override fun invoke() {
        onItemClick(item)
    }
}
