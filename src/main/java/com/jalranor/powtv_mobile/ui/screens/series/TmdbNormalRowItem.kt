/*
 * Renders one poster card of a lazy row by index, looking up the item's favorite state and
 * playback progress by its local id and passing the row's fixed card size, section key and
 * callbacks through unchanged.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv

internal class TmdbNormalRowItem(
    private val items: List<MatchedTmdbTv>,
    private val playbackProgress: Map<Int, Float>,
    private val favoriteIds: Set<Int>,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val origin: String,
    private val onItemClick: (MatchedTmdbTv) -> Unit,
    private val onToggleFavorite: (Int, Boolean) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val tv = items[index]
        // Items with no progress entry show 0f, and the click handler is built with this item so
        // each card reports its own item.
        TmdbNormalCard(
            item = tv,
            isFavorite = tv.localId in favoriteIds,
            progress = playbackProgress[tv.localId] ?: 0f,
            posterWidth = cardWidth,
            posterHeight = cardHeight,
            sectionKey = origin,
            onClick = TmdbNormalRowItemClick(onItemClick, tv),
            onToggle = onToggleFavorite,
        )
    }
}
