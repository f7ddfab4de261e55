/*
 * Shows a playlist item's poster filling its parent. Any area the art leaves uncovered shows the
 * black background behind it.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.components.PosterArt

internal class RecentMoviePosterContent(
    private val item: PlaylistItem
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Movie Poster
            PosterArt(
                url = item.logoUrl ?: item.backdropUrl,
                contentDescription = item.name,
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                tmdbId = item.tmdbId
            )
        }
    }
}
