/*
 * Collects watchedShowTmdbs into a WatchedTmdbCollector, suspending while that flow keeps
 * emitting.
 */
package com.jalranor.powtv_mobile.ui.screens.series

internal class WatchedTmdbSync(
    private val viewModel: SeriesViewModel,
) {
    suspend operator fun invoke() {
        viewModel.traktRepository.watchedShowTmdbs
            .collect(WatchedTmdbCollector(viewModel))
    }
}
