/*
 * Renders one ranked movie card per lazy-list item. The rank comes from the item's position in the
 * held list, and watch progress and favorite state come from lookups keyed by the item's localId.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie

internal class RankedTmdbRowCardContent(
    private val items: List<MatchedTmdbMovie>,
    private val playbackProgress: Map<Int, Float>,
    private val favoriteIds: Set<Int>,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val origin: String,
    private val onItemClick: (MatchedTmdbMovie) -> Unit,
    private val onToggleFavorite: (Int, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        item: MatchedTmdbMovie,
        itemWidth: Float,
        itemHeight: Float
    ) {
        // indexOf matches by equality, so an absent item gives -1 and rank 0, and duplicates all
        // take the first match's index; index 2 gives rank 3.
        val rankIndex = items.indexOf(item)
        // Movies with no recorded progress show 0f.
        val progress = playbackProgress[item.localId] ?: 0f
        RankedTmdbCard(
            item = item,
            rank = rankIndex + 1,
            isFavorite = item.localId in favoriteIds,
            watchProgress = progress,
            cardWidth = cardWidth,
            cardHeight = cardHeight,
            origin = origin,
            onItemClick = remember(onItemClick, item) { { onItemClick(item) } },
            onToggleFavorite = onToggleFavorite
        )
    }
}
