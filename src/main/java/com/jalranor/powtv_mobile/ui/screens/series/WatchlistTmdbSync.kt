/*
 * Collects watchlistShowTmdbs into a WatchlistTmdbCollector, suspending while that flow keeps
 * emitting.
 */
package com.jalranor.powtv_mobile.ui.screens.series

internal class WatchlistTmdbSync(
    private val viewModel: SeriesViewModel,
) {
    suspend operator fun invoke() {
        viewModel.traktRepository.watchlistShowTmdbs
            .collect(WatchlistTmdbCollector(viewModel))
    }
}
