package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.ChannelAlternate
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import kotlinx.coroutines.CancellationException

/**
 * Any failure from getChannelAlternates but a cancellation yields an empty list, and the overlay
 * is hidden on every path, so loading never opens it.
 */
internal suspend fun loadChannelAlternates(
    playingChannel: MutableState<PlaylistItem?>,
    viewModel: LiveTvViewModel,
    channelAlternates: MutableState<List<ChannelAlternate>>,
    showAlternatesOverlay: MutableState<Boolean>
) {
    val channel = playingChannel.value
    if (channel == null) {
        channelAlternates.value = emptyList()
        showAlternatesOverlay.value = false
        return
    }
    val alts = try {
        viewModel.getChannelAlternates(channel)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) { emptyList() }
    channelAlternates.value = alts
    showAlternatesOverlay.value = false
}
