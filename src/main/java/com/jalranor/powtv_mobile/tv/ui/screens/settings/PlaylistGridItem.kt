/*
 * Draws one playlist entry of a lazy grid as a full-width poster card with its name, logo and
 * tmdbId. A remembered KeyDownAtLastRow consumes D-pad down on items at or after lastRowStart, and
 * a remembered PlayItemAction forwards clicks to onPlay; each is rebuilt only when its remember
 * keys change.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard

@Composable
internal fun LazyGridItemScope.PlaylistGridItem(
    index: Int,
    items: List<PlaylistItem>,
    lastRowStart: Int,
    onPlay: (url: String, localId: Int, streamType: StreamType) -> Unit,
) {
    val item = items[index]
    TvPosterCard(
        title = item.name,
        imageUrl = item.logoUrl,
        modifier = Modifier
            .fillMaxWidth()
            .onPreviewKeyEvent(remember(index, lastRowStart) { KeyDownAtLastRow(index, lastRowStart) }),
        onClick = remember(onPlay, item) { PlayItemAction(onPlay, item) },
        tmdbId = item.tmdbId,
    )
}
