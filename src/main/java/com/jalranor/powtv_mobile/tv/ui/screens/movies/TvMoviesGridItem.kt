/*
 * Renders one poster card of the movie grid for a given index and wires its focus and click
 * behaviour. The card reads its item and playback progress, then builds a modifier chain. Items in
 * the first column get a preview key handler built from focusSelectedCategory. Index 0 gets
 * firstItemFocusRequester, and the item whose index equals lastClickedItemIndex gets
 * clickedItemFocusRequester. Clicks run an OpenMovieAction that shares lastClickedItemIndex,
 * gridState and selectedCategory with the rest of the screen.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.etiquetteMedia
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel

/** One poster of the movie grid, with the focus and click wiring of its position. */
class TvMoviesGridItem(
    private val items: List<PlaylistItem>,
    private val focusSelectedCategory: () -> Unit,
    private val firstItemFocusRequester: FocusRequester,
    private val clickedItemFocusRequester: FocusRequester,
    private val lastClickedItemIndex: MutableState<Int>,
    private val viewModel: MoviesViewModel,
    private val selectedCategory: State<String>,
    private val gridState: LazyGridState,
    private val onOpenMovie: (Int) -> Unit,
    private val playbackProgress: State<Map<Int, Float>>
) {

    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // index must be within items; an out-of-range index throws IndexOutOfBoundsException
        // before anything is drawn.
        val item = items[index]
        // Null when the map has no entry for item.localId, and that null is passed to TvPosterCard
        // unchanged.
        val progress = playbackProgress.value[item.localId]
        val etiquette = etiquetteMedia(item.name, item.groupTitle, item.language)
        // Items at index % 4 == 0 (the first column) pass preview key events to
        // focusSelectedCategory. The key handler is rebuilt only when focusSelectedCategory changes.
        val keyModifier = if (index % 4 == 0) {
            Modifier.onPreviewKeyEvent(remember(focusSelectedCategory) { LeftKeyToCategoryHandler(focusSelectedCategory) })
        } else {
            Modifier
        }
        // One item can hold both requesters: if lastClickedItemIndex is 0, index 0 attaches
        // firstItemFocusRequester and clickedItemFocusRequester. Reading
        // lastClickedItemIndex.value here means a change to it recomposes items, which moves the
        // clicked requester to the new index.
        val itemModifier = Modifier.fillMaxWidth().then(keyModifier)
            .then(if (index == 0) Modifier.focusRequester(firstItemFocusRequester) else Modifier)
            .then(
                if (index == lastClickedItemIndex.value) Modifier.focusRequester(clickedItemFocusRequester)
                else Modifier
            )
        // The key holds the lastClickedItemIndex state object rather than its value, so changing
        // the value keeps the same action. A different item at this index builds a new one.
        val onSelect = remember(lastClickedItemIndex, index, viewModel, selectedCategory, gridState, onOpenMovie, item) {
            OpenMovieAction(
                index,
                viewModel,
                gridState,
                onOpenMovie,
                item,
                lastClickedItemIndex,
                selectedCategory
            )
        }
        TvPosterCard(
            title = item.name,
            imageUrl = item.logoUrl,
            modifier = itemModifier,
            progress = progress,
            tmdbId = item.tmdbId,
            etiquette = etiquette,
            onClick = onSelect,
        )
    }
}
