/*
 * Draws a portrait poster of fixed width for one playlist item and routes its click by stream
 * type: series items open through onOpenSeries, and every other type opens through onOpenMovie,
 * both by localId.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard

@Composable
internal fun PlaylistPosterCard(
    item: PlaylistItem,
    onOpenSeries: (Int) -> Unit,
    onOpenMovie: (Int) -> Unit,
) {
    // The click lambda is remembered on the item and both callbacks, so it is rebuilt only when
    // one of them changes.
    TvPosterCard(
        title = item.name,
        imageUrl = item.logoUrl,
        modifier = Modifier.width(PortraitCardWidth),
        tmdbId = item.tmdbId,
        onClick = remember(item, onOpenSeries, onOpenMovie) { { if (item.streamType == StreamType.SERIES) onOpenSeries(item.localId) else onOpenMovie(item.localId) } },
    )
}
