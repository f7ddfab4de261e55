/*
 * Draws the inside of a favorites card: a poster on a black background that fills the card, with a
 * favorite icon button pinned to the top-left corner. The image comes from the item's logo, or
 * from its backdrop when the logo is missing. The shared-poster tag is built from origin and the
 * item's local id. Tapping the icon goes through FavoritesToggleFavorite, which always passes
 * false to the toggle callback.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.utils.sharedPoster

internal class FavoritesCardContent(
    private val item: PlaylistItem,
    private val origin: String,
    private val onToggleFavorite: (Int, Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Prefer the logo, fall back to the backdrop; blank URLs count as missing.
            val imageUrl = item.logoUrl?.takeIf { it.isNotBlank() }
                ?: item.backdropUrl?.takeIf { it.isNotBlank() }

            // imageUrl is null when both URLs are null or blank, and it is passed on as null. The
            // tag joins origin, an underscore and localId, so origin "fav" with id 12 gives
            // "fav_12".
            PosterArt(
                url = imageUrl,
                contentDescription = item.name,
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .sharedPoster(origin + "_" + item.localId),
                tmdbId = item.tmdbId
            )

            // Keyed on the callback and the item, so recompositions reuse one toggle handler until
            // either of them changes.
            val onToggle = remember(onToggleFavorite, item) { FavoritesToggleFavorite(onToggleFavorite, item) }

            // The icon has a null content description, so the button carries no text label of its
            // own.
            IconButton(
                onClick = onToggle,
                modifier = Modifier.align(Alignment.TopStart),
                content = {
                    Icon(Icons.Filled.Favorite, contentDescription = null)
                }
            )
        }
    }
}
