package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv
import com.jalranor.powtv_mobile.ui.utils.sharedPoster

/**
 * Card body for one ranked TMDB series: its poster, the favorite toggle pinned to the
 * top-left, and a red [LinearProgressIndicator] pinned to the bottom edge when the watch
 * [progress] is above zero. Pure presentation over this series' [item], [posterUrl],
 * [title], favorite state, and watch [progress], forwarding the favorite tap to
 * [onToggleFavorite].
 */
class RankedTmdbCardContent(
    private val item: MatchedTmdbTv,
    private val origin: String,
    private val posterUrl: String?,
    private val title: String,
    private val onToggleFavorite: ((Int, Boolean) -> Unit)?,
    private val isFavorite: Boolean,
    private val progress: Float,
) {

    @Composable
    fun ColumnScope.invoke() {
        // Children draw in order, so the favorite button and progress bar appear on top of the
        // poster.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            PosterArt(
                url = posterUrl,
                contentDescription = title,
                modifier = Modifier.fillMaxSize()
                    .clip(MaterialTheme.shapes.large)
                    .sharedPoster("${origin}_${item.localId}"),
                tmdbId = item.tmdb.id,
            )

            // Pinned to the top-left.
            if (onToggleFavorite != null) {
                // The tap sends the inverted state: isFavorite true sends (localId, false). The
                // lambda is rebuilt when isFavorite changes, so a tap never sends the previous
                // state.
                IconButton(
                    onClick = remember(onToggleFavorite, item, isFavorite) {
                        { onToggleFavorite(item.localId, !isFavorite) }
                    },
                    modifier = Modifier.align(Alignment.TopStart),
                ) {
                    // Builds the icon holder and invokes it at once. Its animation runs whenever
                    // isFavorite differs from the last composition.
                    FavoriteIconContent(isFavorite)()
                }
            }

            // Same bar as the playlist card: shown only above zero and drawn over the poster. The
            // progress lambda is remembered per value.
            if (progress > 0f) {
                LinearProgressIndicator(
                    progress = remember<() -> Float>(progress) { { progress } },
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
