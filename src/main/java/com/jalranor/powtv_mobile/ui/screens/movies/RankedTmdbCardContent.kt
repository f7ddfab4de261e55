/*
 * Draws the card for a TMDB-matched movie: the poster clipped to the theme's large shape, an
 * optional favorite toggle in the top-start corner, and a red progress bar at the bottom when
 * progress is above zero. The poster URL and title are supplied by the caller instead of being
 * taken from the item. The item itself provides only localId, for the shared-element key and the
 * toggle, and tmdb.id, for PosterArt.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.utils.sharedPoster

internal class RankedTmdbCardContent(
    private val item: MatchedTmdbMovie,
    private val origin: String,
    private val posterUrl: String?,
    private val title: String,
    private val onToggleFavorite: ((Int, Boolean) -> Unit)?,
    private val isFavorite: Boolean,
    private val progress: Float
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The shared key uses the same origin_localId format as the playlist poster card. An
            // origin of "trending" with localId 7 gives "trending_7".
            PosterArt(
                url = posterUrl,
                contentDescription = title,
                modifier = Modifier.fillMaxSize().clip(MaterialTheme.shapes.large).sharedPoster("${origin}_${item.localId}"),
                tmdbId = item.tmdb.id
            )
            // A null onToggleFavorite leaves the button out altogether. Otherwise a tap calls it
            // with localId and the negated flag, e.g. isFavorite false sends (localId, true). The
            // heart changes only after the caller rebuilds this card with the new flag.
            onToggleFavorite?.let { toggle ->
                IconButton(onClick = { toggle(item.localId, !isFavorite) }, modifier = Modifier.align(Alignment.TopStart)) {
                    FavoriteIconContent(isFavorite).invoke()
                }
            }

            // Shown only for progress strictly above zero. The bar is composed after the button
            // and raised with zIndex 1, so it draws over both the poster and the toggle.
            if (progress > 0f) {
                LinearProgressIndicator(
                    progress = {
                        progress
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .align(Alignment.BottomCenter)
                        .zIndex(1f),
                    color = Color.Red,
                    trackColor = Color.Gray.copy(alpha = 0.3f),
                )
            }
        }
    }
}
