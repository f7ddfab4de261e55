/*
 * Handles a click on one series tile. It records the tile's index, saves the grid scroll position
 * under the selected category, then passes the item's local id to onOpenSeries.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel

internal class SeriesOpenClick(
    private val index: Int,
    private val viewModel: SeriesViewModel,
    private val gridState: LazyGridState,
    private val onOpenSeries: (Int) -> Unit,
    private val item: PlaylistItem,
    private val lastClickedItemIndexState: MutableState<Int>,
    private val selectedCategoryState: State<String>
) : () -> Unit {
    override fun invoke() {
        lastClickedItemIndexState.value = index
        // Saves the first visible item index and the pixel offset within that item, keyed by
        // category.
        viewModel.saveScrollPosition(
            selectedCategoryState.value,
            gridState.firstVisibleItemIndex,
            gridState.firstVisibleItemScrollOffset
        )
        onOpenSeries(item.localId)
    }
}
