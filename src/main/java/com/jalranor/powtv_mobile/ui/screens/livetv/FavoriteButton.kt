package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * A button that toggles the favorite state of a channel.
 */
@Composable
internal fun FavoriteButton(
    onFavoriteClick: () -> Unit,
    isFavorite: Boolean
) {
    // Toggling is up to the caller. The icon follows isFavorite, not the click.
    IconButton(onClick = onFavoriteClick) {
        FavoriteContent(isFavorite = isFavorite)
    }
}
