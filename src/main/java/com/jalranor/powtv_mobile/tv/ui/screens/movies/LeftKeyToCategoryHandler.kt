/*
 * Sends D-pad Left from the grid back to the category list through the supplied focus callback,
 * and consumes the press.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import androidx.compose.ui.input.key.KeyEvent

/**
     * Xử lý phím Left ở grid: chỉ chuyển focus về danh sách category.
     */
    internal class LeftKeyToCategoryHandler(
        private val focusSelectedCategory: () -> Unit,
    ) : (KeyEvent) -> Boolean {
        override fun invoke(event: KeyEvent): Boolean = onKey(event.nativeKeyEvent)
        private fun onKey(it: android.view.KeyEvent): Boolean {
            // Key-up returns false, so one press fires the callback only once.
            if (it.action != ACTION_DOWN) return false
            if (it.keyCode == KEYCODE_DPAD_LEFT) {
                focusSelectedCategory()
                return true
            }
            return false
        }
    }
