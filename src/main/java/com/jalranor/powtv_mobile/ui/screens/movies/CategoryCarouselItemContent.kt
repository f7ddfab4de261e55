/*
 * Renders one carousel poster by index: it takes items[index], looks up its playback progress by
 * localId and passes a click that reports that same item to onItemClick.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem

class CategoryCarouselItemContent(
    private val items: List<PlaylistItem>,
    private val playbackProgress: Map<Int, Float>,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val origin: String,
    private val onItemClick: (PlaylistItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Items missing from playbackProgress show 0f progress, and an index outside items makes
        // the lookup above throw.
        PlaylistPosterCard(
            item = item,
            progress = playbackProgress[item.localId] ?: 0f,
            width = cardWidth,
            height = cardHeight,
            origin = origin,
            onClick = { onItemClick(item) }
        )
    }
}
