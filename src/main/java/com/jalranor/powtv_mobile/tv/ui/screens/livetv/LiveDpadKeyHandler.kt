/*
 * Maps remote key presses on the live TV screen to overlay changes through overlayMode and
 * playingChannel, state shared with the caller. Back hides the overlay while a channel plays and
 * otherwise calls onExitToHome; Left always opens the category list; Right hides the overlay
 * during playback but opens categories when nothing plays.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class LiveDpadKeyHandler(
    private val onExitToHome: () -> Unit,
    private val overlayMode: MutableState<LiveOverlayMode>,
    private val playingChannel: MutableState<PlaylistItem?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val ev = event.nativeKeyEvent
        // Only key-down events act; key-ups pass through unconsumed.
        if (ev.action != android.view.KeyEvent.ACTION_DOWN) return false
        return when (ev.keyCode) {
            android.view.KeyEvent.KEYCODE_BACK -> {
                if (playingChannel.value != null) overlayMode.value = LiveOverlayMode.Hidden else onExitToHome()
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> { overlayMode.value = LiveOverlayMode.Categories; true }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                overlayMode.value = if (playingChannel.value == null) LiveOverlayMode.Categories else LiveOverlayMode.Hidden
                true
            }
            else -> false
        }
    }
}
