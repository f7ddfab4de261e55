/*
 * Switches playback to a replay of the given program: after the view model resolves its URL, the
 * channel becomes both the playing channel and the variant, the URL becomes the override, and the
 * overlay and guide close. When no replay URL is returned, nothing is written.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState

import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal class PlayChannelWithProgramAlt(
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
        // Stream 'ch|opt' and replay 'rep' combine to 'rep|opt'; without '|' the replay URL is
        // used unchanged.
        viewModel.getReplayUrl(ch, program)?.let { url ->
            // Carry the '|'-separated suffix of the live stream URL over to the replay URL
            val finalUrl = if ("|" in ch.streamUrl) url + ch.streamUrl.substring(ch.streamUrl.indexOf('|')) else url
            playingChannel.value = ch
            playingVariant.value = ch
            playingUrlOverride.value = finalUrl
            overlayMode.value = LiveOverlayMode.Hidden
            showGuide.value = false
        }
    }
}
