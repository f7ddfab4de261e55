/*
 * Acts as a key-event lambda for a category row. It turns D-pad left and right presses into calls
 * that move focus to the sidebar or to the channels.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent

/** Sends focus to the sidebar on D-pad left and to the channels on D-pad right. */
internal class CategoryRowKeyHandler(
    private val onRequestChannelsFocus: () -> Unit,
    private val onRequestSidebarFocus: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val ne = event.nativeKeyEvent
        // Releases return false, so each press moves focus once and releases are not consumed.
        if (ne.action != AndroidKeyEvent.ACTION_DOWN) return false
        return when (ne.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                onRequestSidebarFocus()
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                onRequestChannelsFocus()
                true
            }
            else -> false
        }
    }
}
