/*
 * Moves focus from the category column to the first poster of the series grid when D-pad right
 * goes down. If the grid is scrolled away from the top, a coroutine first scrolls it back to index
 * 0 so that the first item is laid out before its FocusRequester is asked for focus.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RightKeyToFirstItemHandler(
    private val series: List<com.jalranor.powtv_mobile.data.model.PlaylistItem>,
    private val scope: CoroutineScope,
    private val gridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    private val firstItemFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
            // Right from category column → jump to first poster
            val nativeEvent = keyEvent.nativeKeyEvent
            if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
            if (nativeEvent.keyCode != AndroidKeyEvent.KEYCODE_DPAD_RIGHT) return false
            // With no series there is nothing to focus, but the press is still consumed rather
            // than passed on.
            if (series.isEmpty()) return true
            scope.launch {
                if (gridState.firstVisibleItemIndex > 0 || gridState.firstVisibleItemScrollOffset > 0) {
                    runCatching { gridState.scrollToItem(0) }
                }
                // Yields once so other queued work can run before the focus request; runCatching
                // swallows any failure from the scroll or the focus request.
                kotlinx.coroutines.yield()
                runCatching { firstItemFocusRequester.requestFocus() }
            }
            return true
        }
}
