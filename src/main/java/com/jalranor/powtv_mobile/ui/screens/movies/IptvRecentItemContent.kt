/*
 * Draws the poster card at one index of a recent-items lazy list. That item's playback progress
 * comes from playbackProgress by localId and is 0 when absent.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class IptvRecentItemContent(
    private val items: List<PlaylistItem>,
    private val playbackProgress: Map<Int, Float>,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val origin: String,
    private val onItemClick: (PlaylistItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, pageIndex: Int) {
        // Plain indexing, unlike the hero pager: a pageIndex outside items throws here.
        val item = items[pageIndex]
        PlaylistPosterCard(
            item = item,
            progress = playbackProgress[item.localId] ?: 0f,
            width = cardWidth,
            height = cardHeight,
            origin = origin,
            onClick = remember(onItemClick, item) { IptvRecentItemAction(onItemClick, item) }
        )
    }
}
