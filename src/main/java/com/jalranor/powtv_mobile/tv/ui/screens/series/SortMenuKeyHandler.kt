/*
 * Handles key-down presses on the sort button and its dropdown. showSortMenu and sortFocusedIndex
 * are shared state that this handler reads and writes, so the menu's visibility and its
 * highlighted entry follow the remote. Left is checked before the open-menu test, so it moves
 * focus to the category list even while the menu is open.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.jalranor.powtv_mobile.tv.ui.screens.movies.SORT_OPTIONS

internal class SortMenuKeyHandler(
    private val boxScope: BoxScope,
    private val viewModel: com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel,
    private val categoryListFocusRequester: FocusRequester,
    private val showSortMenu: MutableState<Boolean>,
    private val sortFocusedIndex: MutableState<Int>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
            // Left moves focus to the category list. While the sort menu is open the
            // highlight moves with D-pad up/down; OK applies + closes; Back closes the
            // menu without changing the sort.
            val nativeEvent = keyEvent.nativeKeyEvent
            if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN) return false

            if (nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_LEFT) {
                runCatching { categoryListFocusRequester.requestFocus() }
                return true
            }

            // When the menu is closed, up, down, center and back are left to default handling.
            if (!showSortMenu.value) return false
            when (nativeEvent.keyCode) {
                AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                    // Clamped at 0, so pressing up on the first entry keeps the index at 0 instead
                    // of going negative.
                    sortFocusedIndex.value = (sortFocusedIndex.value - 1).coerceAtLeast(0)
                    return true
                }
                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Clamped to the last index of SORT_OPTIONS, so pressing down on the final
                    // entry keeps it highlighted.
                    sortFocusedIndex.value =
                        (sortFocusedIndex.value + 1).coerceAtMost(SORT_OPTIONS.lastIndex)
                    return true
                }
                AndroidKeyEvent.KEYCODE_DPAD_CENTER,
                AndroidKeyEvent.KEYCODE_ENTER -> {
                    viewModel.setSortOrder(SORT_OPTIONS[sortFocusedIndex.value])
                    showSortMenu.value = false
                    return true
                }
                AndroidKeyEvent.KEYCODE_BACK -> {
                    showSortMenu.value = false
                    return true
                }
            }
            // Any key other than the four handled here is passed on unconsumed.
            return false
        }
}
