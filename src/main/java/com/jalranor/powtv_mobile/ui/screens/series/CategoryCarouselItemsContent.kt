/*
 * Draws the carousel card at one index: it looks up the item, its playback progress and a
 * remembered click handler, then passes them with the fixed card size and origin to
 * PlaylistPosterCard.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem

class CategoryCarouselItemsContent(
    private val items: List<PlaylistItem>,
    private val playbackProgress: Map<Int, Float>,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val origin: String,
    private val onItemClick: (PlaylistItem) -> Unit,
) {
    @Composable
    operator fun invoke(lazyRowScope: LazyItemScope, index: Int) {
        val item = items[index]
        // An item with no entry in the progress map falls back to 0f.
        val progress = playbackProgress[item.localId] ?: 0f
        // Keyed on the callback and the item, so recompositions reuse one handler object until
        // either of them changes.
        val onClick = remember(onItemClick, item) { CategoryCarouselItemClick(onItemClick, item) }

        PlaylistPosterCard(
            item,
            progress,
            cardWidth,
            cardHeight,
            origin,
            onClick
        )
    }
}
