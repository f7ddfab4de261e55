/*
 * Keeps D-pad focus from running off either end of the channel list: returning true consumes Up on
 * the first row and Down on the last.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.ui.input.key.KeyEvent
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Per-item top/bottom-edge D-pad filter for the QuickChannelList:
 *  - First item consumes KEYCODE_DPAD_UP.
 *  - Last item consumes KEYCODE_DPAD_DOWN.
 */
internal class QuickListEdgeKeyFilter(
    private val index: Int,
    private val displayedChannels: List<PlaylistItem>,
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        val native = ev.nativeKeyEvent
        // Only key-down events are judged, so key-up events always pass through.
        if (native.action != NativeKeyEvent.ACTION_DOWN) return false
        return when (native.keyCode) {
            NativeKeyEvent.KEYCODE_DPAD_UP -> index == 0
            // With a single channel, index 0 is both first and last, so both Up and Down are
            // consumed.
            NativeKeyEvent.KEYCODE_DPAD_DOWN -> index == displayedChannels.size - 1
            else -> false
        }
    }
}
