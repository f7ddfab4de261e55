/*
 * Handles key events so that pressing D-pad left moves focus one step left and consumes the event,
 * while every other key passes through.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.KeyEvent

class KeyLeftMoveHandler(private val focusManager: FocusManager) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val n = event.nativeKeyEvent
        // Only key-down acts, so the matching key-up returns false.
        if (n.action != android.view.KeyEvent.ACTION_DOWN) return false
        return if (n.keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
            focusManager.moveFocus(FocusDirection.Left)
            true
        } else false
    }
}
