package com.jalranor.powtv_mobile.tv.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val movies: List<PlaylistItem>,
    private val viewModel: MoviesViewModel
) : FlowCollector<Int> {
    // Requests the next page once the emitted index comes within 12 items of the end.
    override suspend fun emit(value: Int) {
        // With 40 movies, index 28 triggers a load because 28 + 12 = 40. An empty list never
        // triggers one.
        if (movies.size > 0 && value + 12 >= movies.size) {
            viewModel.loadMore()
        }
    }
}
