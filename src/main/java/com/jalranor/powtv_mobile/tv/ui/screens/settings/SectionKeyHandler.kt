/*
 * Consumes D-pad left on key-down by trying to focus the requester stored in sectionFocus under
 * strGeneral. Other keys and every key-up pass through.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

class SectionKeyHandler(
    private val itemScope: LazyItemScope,
    private val sectionFocus: Map<String, FocusRequester>,
    private val strGeneral: String,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val n = event.nativeKeyEvent
        if (n.action != android.view.KeyEvent.ACTION_DOWN) return false
        return when (n.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                // getValue throws when the key is missing, and requestFocus can throw when the
                // requester is not attached. runCatching drops either failure, and the event is
                // still reported as handled.
                runCatching { sectionFocus.getValue(strGeneral).requestFocus() }
                true
            }
            else -> false
        }
    }
}
