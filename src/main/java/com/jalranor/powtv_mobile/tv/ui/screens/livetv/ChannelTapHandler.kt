package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.util.ChannelVariantGrouper

/**
 * Channel tap routing: if `ch` is already the playing channel (AND no quality
 * swap is in effect — a swapped base variant must reopen the picker instead)
 * the panel clears back to live; multi-variant groups open the picker;
 * everything else plays direct.
 */
internal class ChannelTapHandler(
    private val ch: PlaylistItem,
    private val playingChannel: MutableState<PlaylistItem?>,
    private val playingUrlOverride: MutableState<String?>,
    private val overlayMode: MutableState<LiveOverlayMode>,
    private val showGuide: MutableState<Boolean>,
    private val grouped: MutableState<ChannelVariantGrouper.Grouped>,
    private val qualityPickerFor: MutableState<PlaylistItem?>,
    private val playingVariant: MutableState<PlaylistItem?>,
) : () -> Unit {
    override fun invoke() {
        // With a URL override set, the channel's own stream is not what is playing, so the tap
        // falls through and can reopen the picker.
        if (playingChannel.value?.id == ch.id && playingUrlOverride.value == null) {
            overlayMode.value = LiveOverlayMode.Hidden
            showGuide.value = false
            return
        }
        val variants = grouped.value.variantsOf(ch)
        // Only groups with more than one variant need a choice; a single or empty variant list
        // plays ch directly.
        if (variants.size > 1) {
            qualityPickerFor.value = ch
        } else {
            playingChannel.value = ch
            playingVariant.value = ch
            // Clearing the override marks ch's own stream as playing, so tapping it again closes
            // the panel.
            playingUrlOverride.value = null
        }
    }
}
