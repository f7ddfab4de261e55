/*
 * Key handler for result grid items that sends focus up to the first filter tile when D-pad Up is
 * pressed.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.search

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

/**
 * D-pad Up from result grid items → focus first filter tile.
 */
class FilterFirstKeyHandler(
    private val itemScope: LazyGridItemScope,
    private val filterFirstFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only the press of D-pad Up is handled; its release and every other key return false and
        // pass on to other handlers.
        return if (event.action == AndroidKeyEvent.ACTION_DOWN && event.keyCode == AndroidKeyEvent.KEYCODE_DPAD_UP) {
            // A failure from requestFocus is dropped, and the key still counts as consumed.
            runCatching { filterFirstFocusRequester.requestFocus() }
            true
        } else false
    }
}
