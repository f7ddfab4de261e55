package com.jalranor.powtv_mobile.tv.ui.screens.movies

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
     * Xử lý Back/Up ở grid phim.
     * Menu sort đang mở: đóng menu. Back: focus nút category.
     * Up ở item đầu: focus nút Sort.
     */
    internal class SortButtonKeyHandler(
        private val focusSelectedCategory: () -> Unit,
        private val gridState: LazyGridState,
        private val scope: CoroutineScope,
        private val showSortMenuState: MutableState<Boolean>,
        private val sortButtonFocusRequester: FocusRequester,
    ) : (KeyEvent) -> Boolean {
        override fun invoke(event: KeyEvent): Boolean = onKey(event.nativeKeyEvent)
        private fun onKey(it: android.view.KeyEvent): Boolean {
            if (it.action != ACTION_DOWN) return false
            // Any key-down while the menu is open closes it without consuming the key, so the same
            // press still gets its normal handling.
            if (showSortMenuState.value) {
                showSortMenuState.value = false
                return false // không tiêu thụ phím
            }
            if (it.keyCode == KEYCODE_BACK) {
                // Back khi đang ở movie grid: trả focus về nút category
                focusSelectedCategory()
                return true
            }
            if (it.keyCode != KEYCODE_DPAD_UP) return false
            // Top means item 0 with zero scroll offset. Up anywhere else returns false and is left
            // to the grid.
            val atTop = gridState.firstVisibleItemIndex == 0 && gridState.firstVisibleItemScrollOffset == 0
            if (!atTop) return false
            scope.launch {
                // Focus is requested after a yield rather than inside the key event, and failures
                // are swallowed.
                yield()
                runCatching { sortButtonFocusRequester.requestFocus() }
            }
            return true
        }
    }
