/*
 * Serves as a (KeyEvent) -> Boolean callback for onPreviewKeyEvent on player section rows. A D-pad
 * Left key-down moves focus to the sectionFocus entry for strPlayer and consumes the event. Every
 * other event, including the Left key-up, returns false and keeps propagating.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

internal class PlayerSectionKeyHandler(
    private val itemScope: LazyItemScope,
    private val sectionFocus: Map<String, FocusRequester>,
    private val strPlayer: String
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Quand on presse Left sur le premier item, revenir au menu
        if (event.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN &&
            event.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
            // Any exception from the map lookup or the focus request is dropped, and the event is
            // still reported as handled.
            runCatching { sectionFocus.getValue(strPlayer).requestFocus() }
            return true
        }
        return false
    }
}
