/*
 * Consumes D-pad left on key-down and passes the focus move to the supplied callback, which
 * focuses the selected category; any other key or action returns false and passes through.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent

internal class FocusCategoryOnLeftKeyHandler(
    private val focusSelectedCategory: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
            // D-pad LEFT moves focus to the selected category.
            val nativeEvent = keyEvent.nativeKeyEvent
            return if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN &&
                nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_LEFT
            ) {
                focusSelectedCategory()
                true
            } else false
        }
}
