/*
 * Click action for a movie tile: it records the tile's index, stores the grid's scroll position
 * under the selected category, then calls onOpenMovie with the movie's localId.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel

internal class OpenMovieAction(
    private val index: Int,
    private val viewModel: MoviesViewModel,
    private val gridState: LazyGridState,
    private val onOpenMovie: (Int) -> Unit,
    private val movie: PlaylistItem,
    private val lastClickedItemIndex: MutableState<Int>,
    private val selectedCategoryState: State<String>
) : (() -> Unit) {
    override fun invoke() {
        lastClickedItemIndex.value = index
        // The position is saved before onOpenMovie runs, so it reflects the grid as it was at the
        // click.
        viewModel.saveScrollPosition(
            selectedCategoryState.value,
            gridState.firstVisibleItemIndex,
            gridState.firstVisibleItemScrollOffset
        )
        onOpenMovie(movie.localId)
    }
}
