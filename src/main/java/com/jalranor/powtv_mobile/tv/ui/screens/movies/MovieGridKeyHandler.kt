package com.jalranor.powtv_mobile.tv.ui.screens.movies

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
     * Đẩy focus về ô đầu tiên của grid khi nhấn Right từ cột category.
     */
    internal class MovieGridKeyHandler(
        private val movies: List<PlaylistItem>,
        private val scope: CoroutineScope,
        private val gridState: LazyGridState,
        private val firstItemFocusRequester: FocusRequester,
    ) : (KeyEvent) -> Boolean {
        override fun invoke(event: KeyEvent): Boolean = onKey(event.nativeKeyEvent)
        private fun onKey(it: android.view.KeyEvent): Boolean {
            if (it.action != ACTION_DOWN) return false
            if (it.keyCode != KEYCODE_DPAD_RIGHT) return false
            // An empty grid has no first cell to focus, but Right is still consumed so focus does
            // not leave the category column.
            if (movies.isEmpty()) return true
            scope.launch {
                // Scroll về top nếu cần, rồi nhường một lượt trước khi focus ô đầu tiên.
                if (gridState.firstVisibleItemIndex > 0 || gridState.firstVisibleItemScrollOffset > 0) {
                    runCatching { gridState.scrollToItem(0) }
                }
                // Yield gives the scroll a turn to take effect before focusing. Any failure of
                // scrolling or focusing is swallowed.
                yield()
                runCatching { firstItemFocusRequester.requestFocus() }
            }
            return true
        }
    }
