/*
 * Interprets remote-control key presses on the live TV screen by reading and writing shared
 * Compose states. Back reopens the channel overlay during full-screen playback, Up and Down switch
 * to the neighbouring channel when nothing else owns the D-pad, and Menu or Guide opens the guide
 * while an overlay is visible. Returning true consumes the key, and false lets it propagate.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class LiveTvKeyHandler(
    val displayedChannels: List<PlaylistItem>,
    val playingChannel: MutableState<PlaylistItem?>,
    val overlayMode: MutableState<LiveOverlayMode>,
    val hasSelectedCategory: MutableState<Boolean>,
    val showGuide: MutableState<Boolean>,
    val playingUrlOverride: MutableState<String?>,
    val playerCapturingDpad: MutableState<Boolean>,
    val playingVariant: MutableState<PlaylistItem?>
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKey = keyEvent.nativeKeyEvent
        // Only key-down events are handled, so each press acts once and key-up events pass through
        // unconsumed.
        if (nativeKey.action != AndroidKeyEvent.ACTION_DOWN) return false

        if (nativeKey.keyCode == AndroidKeyEvent.KEYCODE_BACK) {
            // Back with no overlay during playback opens the channel list instead of leaving, and
            // in any other state it is returned unhandled.
            if (playingChannel.value != null && overlayMode.value == LiveOverlayMode.Hidden) {
                overlayMode.value = LiveOverlayMode.Channels
                hasSelectedCategory.value = true
                return true
            }
            return false
        }

        // Up/down zaps between channels while the player is shown without overlays
        if (overlayMode.value == LiveOverlayMode.Hidden &&
            playingChannel.value != null &&
            !showGuide.value &&
            playingUrlOverride.value == null &&
            !playerCapturingDpad.value
        ) {
            // Channels are matched by id, and the index is -1 when the playing channel is not in
            // the displayed list. The up branch rejects that through > 0 and the down branch
            // checks it explicitly. For example, at index 0 Up is not consumed.
            val currentIndex =
                displayedChannels.indexOfFirst { it.id == playingChannel.value?.id }
            when (nativeKey.keyCode) {
                AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                    if (currentIndex > 0) {
                        playingChannel.value = displayedChannels[currentIndex - 1]
                        playingVariant.value = displayedChannels[currentIndex - 1]
                        playingUrlOverride.value = null
                        return true
                    }
                }

                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (currentIndex != -1 && currentIndex < displayedChannels.size - 1) {
                        playingChannel.value = displayedChannels[currentIndex + 1]
                        playingVariant.value = displayedChannels[currentIndex + 1]
                        playingUrlOverride.value = null
                        return true
                    }
                }
            }
        }

        if ((nativeKey.keyCode == AndroidKeyEvent.KEYCODE_MENU ||
                nativeKey.keyCode == AndroidKeyEvent.KEYCODE_GUIDE) &&
            overlayMode.value != LiveOverlayMode.Hidden
        ) {
            showGuide.value = true
            return true
        }

        return false
    }
}
