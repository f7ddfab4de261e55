/*
 * Plays the channel whose stream URL matches the request: it sets channel and variant to it,
 * clears the URL override, hides the overlay and selects its category if that category is listed.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal fun playRequestedChannel(
    requestedChannelUrl: String?,
    viewModel: LiveTvViewModel,
    onChannelPlayed: () -> Unit,
    channels: State<List<PlaylistItem>>,
    playingChannel: MutableState<PlaylistItem?>,
    playingVariant: MutableState<PlaylistItem?>,
    playingUrlOverride: MutableState<String?>,
    overlayMode: MutableState<LiveOverlayMode>,
    categories: State<List<String>>
) {
    // No callback while channels are empty, so the request stays pending until a call with a
    // loaded list.
    if (requestedChannelUrl == null || channels.value.isEmpty()) return
    val channel = channels.value.firstOrNull { it.streamUrl == requestedChannelUrl }
    if (channel != null) {
        playingChannel.value = channel
        playingVariant.value = channel
        playingUrlOverride.value = null
        overlayMode.value = LiveOverlayMode.Hidden
        val catIdx = categories.value.indexOfFirst { it == channel.categoryId }
        if (catIdx >= 0) viewModel.selectCategory(categories.value[catIdx])
    }
    // Runs even when no channel matched, so an unknown URL is still consumed.
    onChannelPlayed()
}
