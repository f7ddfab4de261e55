/*
 * Handles raw key presses for an on-screen PIN pad. Digit keys append directly, the D-pad moves a
 * row and column cursor over a 4x3 keypad grid, and center or enter activates the key under the
 * cursor. The pin, cursor and error flag are MutableState values shared with the calling
 * composable.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

internal class WiwPinPadKeyHandler(
    private val onCancel: () -> Unit,
    private val keypad: List<List<String>>,
    private val showError: MutableState<Boolean>,
    private val pin: MutableState<String>,
    private val kbRow: MutableState<Int>,
    private val kbCol: MutableState<Int>,
    private val onSubmit: (String) -> Boolean,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(keyEvent: ComposeKeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only key-down is handled and key-up passes on. Every key-down returns true and is
        // consumed, including keys that match no branch.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> onCancel()
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 ->
                wiwPinPadAppend(showError, pin, kbRow, kbCol, (event.keyCode - KeyEvent.KEYCODE_0).toString())
            // Cursor moves wrap around the 4x3 keypad
            KeyEvent.KEYCODE_DPAD_UP -> kbRow.value = (kbRow.value + 3) % 4
            KeyEvent.KEYCODE_DPAD_DOWN -> kbRow.value = (kbRow.value + 1) % 4
            // Left adds 2 rather than subtracting 1 to avoid a negative remainder, so column 0
            // becomes (0+2)%3 = 2. Up adds 3 modulo 4 for the same reason.
            KeyEvent.KEYCODE_DPAD_LEFT -> kbCol.value = (kbCol.value + 2) % 3
            KeyEvent.KEYCODE_DPAD_RIGHT -> kbCol.value = (kbCol.value + 1) % 3
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // The keypad is indexed without bounds checks, so it needs at least 4 rows of 3
                // entries.
                val key = keypad[kbRow.value][kbCol.value]
                when (key) {
                    "del" -> {
                        // Deleting from an empty pin leaves it empty.
                        pin.value = pin.value.dropLast(1)
                        showError.value = false
                    }
                    "ok" -> wiwPinPadSubmit(onSubmit, pin, showError)
                    else -> wiwPinPadAppend(showError, pin, kbRow, kbCol, key)
                }
            }
        }
        return true
    }
}
