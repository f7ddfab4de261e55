/*
 * Handles Back and Menu key-down presses on the live TV screen, consuming both and passing every
 * other key on. Back hides the overlay while a channel plays and otherwise calls onExitToHome.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class LiveKeyHandler(
    private val onExitToHome: () -> Unit,
    private val displayedChannels: List<PlaylistItem>,
    private val playingChannel: MutableState<PlaylistItem?>,
    private val overlayMode: MutableState<LiveOverlayMode>,
    private val showMultiViewPicker: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val ev = event.nativeKeyEvent
        if (ev.action != android.view.KeyEvent.ACTION_DOWN) return false
        return when (ev.keyCode) {
            android.view.KeyEvent.KEYCODE_BACK -> {
                if (playingChannel.value != null) overlayMode.value = LiveOverlayMode.Hidden else onExitToHome()
                true
            }
            android.view.KeyEvent.KEYCODE_MENU -> {
                // Multi-view needs at least two displayed channels; with one or none the Menu
                // press is still consumed but opens nothing.
                if (displayedChannels.size >= 2) showMultiViewPicker.value = true
                true
            }
            else -> false
        }
    }
}
