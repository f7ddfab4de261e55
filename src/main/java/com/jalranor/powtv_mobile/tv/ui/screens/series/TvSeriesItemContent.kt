/*
 * Renders one poster cell of a lazy grid of series for a given index. It reads the item's title,
 * poster, TMDB id, playback progress and media label, then builds a TvPosterCard. The modifier
 * chain adds a key handler and focus requesters based on the index. Clicks go to a remembered
 * SeriesOpenClick that receives the grid state, the view model and the clicked-index and
 * selected-category states.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.etiquetteMedia
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard
import com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel

internal class TvSeriesItemContent(
    private val items: List<PlaylistItem>,
    private val focusSelectedCategory: () -> Unit,
    private val firstItemFocusRequester: FocusRequester,
    private val clickedItemFocusRequester: FocusRequester,
    private val lastClickedItemIndex: androidx.compose.runtime.MutableState<Int>,
    private val viewModel: SeriesViewModel,
    private val selectedCategory: androidx.compose.runtime.State<String>,
    private val gridState: LazyGridState,
    private val onOpenSeries: (Int) -> Unit,
    private val playbackProgress: androidx.compose.runtime.State<Map<Int, Float>>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws if index is outside items, so the grid must be sized to items.
        val series = items[index]
        val title = series.name
        val posterUrl = series.logoUrl
        val tmdbId = series.tmdbId
        // Null when the progress map has no entry for this item's localId, and that null is passed
        // on to the card as is.
        val progressValue = playbackProgress.value[series.localId]
        val etiquette = etiquetteMedia(series.name, series.groupTitle, series.language)
        TvPosterCard(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .then(
                        if (index % 4 == 0) {
                            // Only indexes divisible by 4 get the handler: index 8 does, 9 does
                            // not. It is remembered with focusSelectedCategory as the key, so it
                            // is rebuilt only when that lambda changes.
                            Modifier.onPreviewKeyEvent(
                                remember(focusSelectedCategory) {
                                    FocusCategoryOnLeftKeyHandler(
                                        focusSelectedCategory = focusSelectedCategory
                                    )
                                }
                            )
                        } else {
                            Modifier
                        }
                    )
                    .then(
                        if (index == 0) {
                            // Only the cell at index 0 gets firstItemFocusRequester, so the caller
                            // can move focus into the grid's first cell.
                            Modifier.focusRequester(firstItemFocusRequester)
                        } else {
                            Modifier
                        }
                    )
                    .then(
                        if (index == lastClickedItemIndex.value) {
                            // Reading lastClickedItemIndex.value here makes the cell recompose
                            // when it changes, so the requester moves to the newly clicked cell.
                            Modifier.focusRequester(clickedItemFocusRequester)
                        } else {
                            Modifier
                        }
                    ),
            title = title,
            imageUrl = posterUrl,
            progress = progressValue,
            onClick =
                remember(
                    lastClickedItemIndex,
                    index,
                    viewModel,
                    selectedCategory,
                    gridState,
                    onOpenSeries,
                    series,
                ) {
                    // Keyed on series and index, so a reused cell that shows another item gets a
                    // new handler; the state holders are passed, not their current values.
                    SeriesOpenClick(
                        index = index,
                        viewModel = viewModel,
                        gridState = gridState,
                        onOpenSeries = onOpenSeries,
                        item = series,
                        lastClickedItemIndexState = lastClickedItemIndex,
                        selectedCategoryState = selectedCategory,
                    )
                },
            tmdbId = tmdbId,
            etiquette = etiquette,
        )
    }
}
