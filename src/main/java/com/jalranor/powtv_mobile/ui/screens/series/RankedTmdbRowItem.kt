/*
 * Renders one entry of a ranked series row as a RankedTmdbCard, taking its rank, favorite flag and
 * playback progress from the row's data, keyed by localId.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv

@Composable
fun LazyItemScope.RankedTmdbRowItem(
    tmdbTv: MatchedTmdbTv,
    items: List<MatchedTmdbTv>,
    playbackProgress: Map<Int, Float>,
    favoriteIds: Set<Int>,
    cardWidth: Dp,
    cardHeight: Dp,
    origin: String,
    onItemClick: (MatchedTmdbTv) -> Unit,
    onToggleFavorite: (Int, Boolean) -> Unit
) {
    // indexOf returns the first equal element, so two equal entries in items get the same rank.
    val rankIndex = items.indexOf(tmdbTv)
    // A series with no recorded progress shows 0f.
    val progress = playbackProgress[tmdbTv.localId] ?: 0f
    // The displayed rank is the 1-based position in the row
    RankedTmdbCard(
        tmdbTv,
        rankIndex + 1,
        tmdbTv.localId in favoriteIds,
        progress,
        cardWidth,
        cardHeight,
        origin,
        { onItemClick(tmdbTv) },
        onToggleFavorite
    )
}
