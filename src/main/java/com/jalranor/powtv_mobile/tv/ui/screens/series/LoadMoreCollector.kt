package com.jalranor.powtv_mobile.tv.ui.screens.series

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Triggers [SeriesViewModel.loadMore] when the emitted item index is
 * within 12 items of the end of the loaded series.
 */
internal class LoadMoreCollector(
    private val series: List<PlaylistItem>,
    private val viewModel: SeriesViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val total = series.size
        // With 30 items loaded, indices 18 and up trigger loading; an empty list never does.
        val nearEnd = total > 0 && value + 12 >= total
        if (nearEnd) viewModel.loadMore()
    }
}
