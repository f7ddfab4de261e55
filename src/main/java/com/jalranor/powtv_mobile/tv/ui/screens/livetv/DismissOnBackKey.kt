/*
 * Consumes a Back key-down by calling onDismiss; every other event is left unhandled.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.ui.input.key.KeyEvent

private class DismissOnBackKey(private val onDismiss: () -> Unit) : (KeyEvent) -> Boolean {
    override operator fun invoke(it: KeyEvent): Boolean {
        val onDismiss = onDismiss
    // Key-up returns false, so one press dismisses only once.
    if (it.nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
    return if (it.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
        onDismiss(); true
    } else false
    }
}
