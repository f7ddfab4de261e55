/*
 * Plays one EPG program of a channel as a replay: it awaits a replay URL from the view model and,
 * if one comes back, sets the channel, its variant and the URL override in the shared state and
 * hides the overlay and guide. A null URL changes nothing.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState

import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal class PlayChannelWithProgram(
    private val viewModel: LiveTvViewModel,
    private val ch: PlaylistItem,
    private val program: EpgProgram,
    private val playingChannel: MutableState<PlaylistItem?>,
    private val playingVariant: MutableState<PlaylistItem?>,
    private val playingUrlOverride: MutableState<String?>,
    private val overlayMode: MutableState<LiveOverlayMode>,
    private val showGuide: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // Example: stream 'live|k=v' with replay 'rep' gives 'rep|k=v'.
        viewModel.getReplayUrl(ch, program)?.let { replayUrl ->
            // Carry the '|'-separated suffix of the live stream URL over to the replay URL
            val finalUrl = if ("|" in ch.streamUrl) replayUrl + ch.streamUrl.substring(ch.streamUrl.indexOf('|')) else replayUrl
            playingChannel.value = ch
            playingVariant.value = ch
            playingUrlOverride.value = finalUrl
            overlayMode.value = LiveOverlayMode.Hidden
            showGuide.value = false
        }
    }
}
