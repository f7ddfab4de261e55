/*
 * Draws the poster card for a playlist entry: artwork filling the card over a black background,
 * tagged with a shared-element key, and a thin red progress bar along the bottom edge once
 * playback progress is above zero. All inputs are fixed at construction, and calling the instance
 * emits a Box that fills whatever space the caller provides. The artwork URL is chosen from the
 * item's logo or backdrop before it reaches PosterArt.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.utils.sharedPoster

internal class PlaylistPosterCardContent(
    private val item: PlaylistItem,
    private val origin: String,
    private val progress: Float
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Prefer the logo; fall back to the backdrop when the logo is missing or blank.
            val finalPosterUrl =
                item.logoUrl?.takeIf { !it.isBlank() } ?: item.backdropUrl?.takeIf { !it.isBlank() }

            // finalPosterUrl can still be null when both URLs are missing or blank, and it is
            // passed on as is. The shared key joins origin and localId with an underscore, e.g.
            // origin "favorites" and localId 42 give "favorites_42". The same item shown under
            // different origins therefore gets distinct keys.
            PosterArt(
                url = finalPosterUrl,
                contentDescription = item.name,
                modifier = Modifier.fillMaxSize().background(Color.Black).sharedPoster("${origin}_${item.localId}"),
                tmdbId = item.tmdbId
            )

            // Zero or negative progress hides the bar entirely. Otherwise the value is read as a
            // fraction of the width, e.g. 0.25 fills a quarter, and zIndex 1 keeps the bar above
            // the artwork.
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
