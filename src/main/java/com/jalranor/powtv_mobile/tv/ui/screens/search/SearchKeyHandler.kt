package com.jalranor.powtv_mobile.tv.ui.screens.search

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * D-pad routing for the filter row items: Up focuses the search field,
 * Down focuses the first result when there are results.
 * Focus requests run inside runCatching so a missing target is ignored.
 */
class SearchKeyHandler(
    private val itemScope: LazyItemScope,
    private val searchResults: List<PlaylistItem>,
    private val searchFocusRequester: FocusRequester,
    private val resultsFirstFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only key-down is handled. Key-up returns false and passes on to other handlers.
        if (event.action != AndroidKeyEvent.ACTION_DOWN) return false
        return when (event.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                runCatching { searchFocusRequester.requestFocus() }
                // The key is consumed even if the focus request fails, so default focus search
                // does not act too.
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                // With no results, Down returns false and default focus movement handles it.
                if (searchResults.isNotEmpty()) {
                    runCatching { resultsFirstFocusRequester.requestFocus() }
                    true
                } else false
            }
            else -> false
        }
    }
}
