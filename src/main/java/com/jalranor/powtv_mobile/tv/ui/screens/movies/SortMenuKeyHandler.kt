/*
 * Handles keys for the sort control. Left always returns focus to the category list. The other
 * keys drive the menu only while showSortMenuState is true. The highlighted option is kept as an
 * index into SORT_OPTIONS in sortFocusedIndexState: Up and Down move it, and Enter or Center
 * applies it through setSortOrder and closes the menu.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel

/**
     * Xử lý phím khi menu sort đang mở; phím Left luôn chuyển focus về danh sách category.
     */
    internal class SortMenuKeyHandler(
        private val boxScope: BoxScope,
        private val viewModel: MoviesViewModel,
        private val categoryListFocusRequester: FocusRequester,
        private val showSortMenuState: MutableState<Boolean>,
        private val sortFocusedIndexState: MutableState<Int>,
    ) : (KeyEvent) -> Boolean {
        override fun invoke(event: KeyEvent): Boolean = onKey(event.nativeKeyEvent)
        private fun onKey(it: android.view.KeyEvent): Boolean {
            if (it.action != ACTION_DOWN) return false
            // Left: trả focus về danh sách category.
            if (it.keyCode == KEYCODE_DPAD_LEFT) {
                // This is tested before the open-menu check, so Left acts even with the menu
                // closed and leaves the menu flag as it is.
                runCatching { categoryListFocusRequester.requestFocus() }
                return true
            }
            // While the menu is closed, every other key falls through unconsumed.
            if (!showSortMenuState.value) return false
            return when (it.keyCode) {
                // Clamped at 0, so Up on the first option stays at index 0.
                KEYCODE_DPAD_UP -> { sortFocusedIndexState.value = (sortFocusedIndexState.value - 1).coerceAtLeast(0); true }
                // Clamped to lastIndex: with three options, Down from index 2 stays at 2.
                KEYCODE_DPAD_DOWN -> { sortFocusedIndexState.value = (sortFocusedIndexState.value + 1).coerceAtMost(SORT_OPTIONS.lastIndex); true }
                KEYCODE_DPAD_CENTER, KEYCODE_ENTER -> {
                    // Applies the highlighted option first, then closes the menu.
                    viewModel.setSortOrder(SORT_OPTIONS[sortFocusedIndexState.value])
                    showSortMenuState.value = false
                    true
                }
                // Back only closes the menu and returns true, so the key is consumed here.
                KEYCODE_BACK -> { showSortMenuState.value = false; true }
                else -> false
            }
        }
    }
