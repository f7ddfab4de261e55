package com.jalranor.powtv_mobile.tv.ui.screens.settings

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent

// Consumes D-pad down presses on items in the last grid row.
internal class KeyDownAtLastRow(
    private val index: Int,
    private val lastRowStart: Int,
) : (KeyEvent) -> Boolean {
    /**
     * Returning true consumes the press, so focus cannot move down from the last row; key-up
     * events pass through.
     */
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Any index at or past lastRowStart counts as the last row.
        return native.action == AndroidKeyEvent.ACTION_DOWN &&
            native.keyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN &&
            index >= lastRowStart
    }
}
