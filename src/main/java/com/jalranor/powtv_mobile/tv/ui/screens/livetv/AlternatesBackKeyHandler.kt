package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.ui.input.key.KeyEvent
import android.view.KeyEvent as AndroidKeyEvent

/** Key handler that dismisses the alternates panel on Android TV BACK (keycode 4). */
internal class AlternatesBackKeyHandler(
    private val onDismiss: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Only ACTION_DOWN dismisses, so one press fires onDismiss once; the matching ACTION_UP
        // returns false.
        if (native.action == AndroidKeyEvent.ACTION_DOWN && native.keyCode == AndroidKeyEvent.KEYCODE_BACK) {
            onDismiss()
            return true
        }
        return false
    }
}
