/*
 * Binds one item to the favorite-toggle callback, calling it with the item's local id and always
 * false as the flag, whatever the item's current state.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class FavoritesToggleFavorite(
    private val onToggleFavorite: (Int, Boolean) -> Unit,
    private val item: PlaylistItem,
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(item.localId, false)
    }
}
