package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState

import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal class PlayOrHideChannel(
    private val viewModel: LiveTvViewModel,
    private val ch: PlaylistItem,
    private val program: EpgProgram,
    private val playingChannel: MutableState<PlaylistItem?>,
    private val playingVariant: MutableState<PlaylistItem?>,
    private val playingUrlOverride: MutableState<String?>,
    private val overlayMode: MutableState<LiveOverlayMode>
) {
    suspend operator fun invoke() {
        // A replay URL starts playback of that program. A null one falls back to live handling
        // below.
        viewModel.getReplayUrl(ch, program)?.let { replayUrl ->
            // Carry the '|'-separated suffix of the live stream URL over to the replay URL
            val finalUrl = if ("|" in ch.streamUrl) replayUrl + ch.streamUrl.substring(ch.streamUrl.indexOf('|')) else replayUrl
            playingChannel.value = ch
            playingVariant.value = ch
            playingUrlOverride.value = finalUrl
            overlayMode.value = LiveOverlayMode.Hidden
        } ?: run {
            // If ch is already playing live, only hide the overlay. Otherwise start ch live and
            // clear any replay override; playingVariant is reset to ch only when the channel changes.
            if (playingChannel.value?.id == ch.id && playingUrlOverride.value == null) {
                overlayMode.value = LiveOverlayMode.Hidden
            } else {
                if (playingChannel.value?.id != ch.id) playingVariant.value = ch
                playingChannel.value = ch
                playingUrlOverride.value = null
            }
        }
    }
}
