package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.util.ChannelVariantGrouper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Build [ChannelVariantGrouper.Grouped] from the raw channel list — sync on
 * small lists, Default dispatcher on large ones.
 */
internal suspend fun loadGroupedChannels(
    rawChannels: List<PlaylistItem>,
    grouped: MutableState<ChannelVariantGrouper.Grouped>,
) {
    // Lists of up to 600 items are grouped on the caller's dispatcher; larger ones move to
    // Dispatchers.Default so grouping does not block the caller.
    val g = if (rawChannels.size <= 600) {
        ChannelVariantGrouper.group(rawChannels)
    } else {
        withContext(Dispatchers.Default) {
            ChannelVariantGrouper.group(rawChannels)
        }
    }
    // The state write runs after withContext returns, so it always happens on the caller's
    // dispatcher.
    grouped.value = g
}
