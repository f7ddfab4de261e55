/*
 * A preview key handler that moves focus to the QR panel on a D-pad DOWN press while the code is
 * shown, and consumes that event. Other keys return false and pass on.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

internal class QrPanelKeyHandler(
    private val scope: LazyItemScope,
    private val showQrCode: MutableState<Boolean>,
    private val qrPanelFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val native = keyEvent.nativeKeyEvent
        // Only ACTION_DOWN matches, so the matching key-up event falls through and returns false.
        if (showQrCode.value && native.action == android.view.KeyEvent.ACTION_DOWN &&
            native.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN
        ) {
            // runCatching discards any exception from requestFocus, and the event is still
            // reported as consumed.
            runCatching { qrPanelFocusRequester.requestFocus() }
            return true
        }
        return false
    }
}
