package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.ui.input.key.KeyEvent
import android.view.KeyEvent as AndroidKeyEvent

/** Key handler that dismisses the quality picker on Android TV BACK (keycode 4). */
internal class QualityBackKeyHandler(
    private val onDismiss: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Only ACTION_DOWN of BACK dismisses, once per press; every other event returns false and
        // propagates.
        if (native.action == AndroidKeyEvent.ACTION_DOWN && native.keyCode == AndroidKeyEvent.KEYCODE_BACK) {
            onDismiss()
            return true
        }
        return false
    }
}
