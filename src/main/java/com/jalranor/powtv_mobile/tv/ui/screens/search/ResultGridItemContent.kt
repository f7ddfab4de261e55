/*
 * Renders one search result as a card in a lazy grid, looking the item up by its index in the
 * shared results list. The first result registers the shared results focus requester so other code
 * can move focus onto the grid. Every card gets a key handler built from its scope and the first
 * filter's focus requester, and a click action holding the movie, series and channel callbacks.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Content of one search result grid item.
 */
internal class ResultGridItemContent(
    private val items: List<PlaylistItem>,
    private val resultsFirstFocusRequester: FocusRequester,
    private val onPlayMovie: (String, Int) -> Unit,
    private val onPlaySeries: (Int) -> Unit,
    private val onPlayChannel: (String) -> Unit,
    private val filterFirstFocusRequester: FocusRequester,
) {
    /**
     * Invokes the composable content.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]

        // Only the first result gets the shared focus requester
        val modifier = Modifier.then(
            if (index == 0) {
                Modifier.focusRequester(resultsFirstFocusRequester)
            } else {
                Modifier
            },
        )

        // Remembered per scope, so recomposition reuses the same handler.
        val onKey = remember(scope) { FilterFirstKeyHandler(scope, filterFirstFocusRequester) }
        val keyModifier = modifier.onPreviewKeyEvent(onKey)

        // Rebuilt only when the item or one of the callbacks changes.
        val onClick = remember(item, onPlayMovie, onPlaySeries, onPlayChannel) {
            PlayItemAction(item, onPlayMovie, onPlaySeries, onPlayChannel)
        }

        TvSearchResultCard(item, keyModifier, onClick)
    }
}
