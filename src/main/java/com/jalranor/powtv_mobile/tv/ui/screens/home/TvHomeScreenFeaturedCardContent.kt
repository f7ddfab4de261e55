/*
 * Renders one featured movie as a landscape card. The title comes from the TMDB data, or else the
 * playlist item's name. The image is the given backdrop, or else a w500 poster URL.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie

@Composable
internal fun tvHomeScreenFeaturedCardContent(
    matched: MatchedTmdbMovie,
    backdrop: String?,
    landscapeCardWidth: Dp,
    subtitle: String?,
    onOpenMovie: (Int) -> Unit,
) {
    TvLandscapeCard(
        title = matched.tmdbMovie.title ?: matched.playlistItem.name,
        imageUrl = backdrop ?: ServiceUrls.tmdbImage("w500", matched.tmdbMovie.posterPath),
        width = landscapeCardWidth,
        onClick = remember(onOpenMovie, matched) { { onOpenMovie(matched.playlistItem.localId) } },
        subtitle = subtitle,
    )
}
