package com.jalranor.powtv_mobile.tv.ui.screens.series

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Grid key handling: closes an open sort menu, sends BACK to the selected
 * category and DPAD_UP at the top of the grid to the sort button.
 */
internal class SortButtonKeyHandler(
    private val focusSelectedCategory: () -> Unit,
    private val gridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    private val scope: CoroutineScope,
    private val showSortMenu: MutableState<Boolean>,
    private val sortButtonFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
            val nativeEvent = keyEvent.nativeKeyEvent
            // Key-up events always pass through.
            if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
            // Any key closes an open sort menu; the key itself is not consumed.
            if (showSortMenu.value) {
                showSortMenu.value = false
                // This returns before the BACK and UP checks, so while the menu is open neither of
                // them refocuses anything.
                return false
            }
            if (nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_BACK) {
                // Intercept BACK here and refocus the active category tab.
                focusSelectedCategory()
                return true
            }
            // Both the index and the offset must be zero. A partly scrolled first row lets UP
            // scroll the grid normally.
            if (nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_UP
                && gridState.firstVisibleItemIndex == 0
                && gridState.firstVisibleItemScrollOffset == 0
            ) {
                // Already at the top of the grid; move focus to the sort button.
                scope.launch {
                    // Defers the focus request until this key event has been handled.
                    kotlinx.coroutines.yield()
                    // A requester that is not attached throws; that failure is ignored.
                    runCatching { sortButtonFocusRequester.requestFocus() }
                }
                return true
            }
            return false
        }
}
