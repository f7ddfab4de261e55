/*
 * Closes the guide on a Back key press by writing false to the shared showGuide state, and returns
 * true to consume that press; every other key returns false.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

internal class BackKeyGuideHandler(private val showGuide: MutableState<Boolean>) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val ev = event.nativeKeyEvent
        if (ev.action != android.view.KeyEvent.ACTION_DOWN) return false
        if (ev.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            showGuide.value = false
            return true
        }
        return false
    }
}
