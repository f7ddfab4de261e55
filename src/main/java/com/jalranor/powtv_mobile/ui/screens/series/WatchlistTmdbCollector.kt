/*
 * Each new set of ids from the watchlist flow replaces the Trakt watchlist items, mapped through
 * traktSectionItems.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import kotlinx.coroutines.flow.FlowCollector

internal class WatchlistTmdbCollector(
    private val viewModel: SeriesViewModel,
) : FlowCollector<Set<Int>> {
    override suspend fun emit(value: Set<Int>) {
        viewModel._traktWatchlistItems.value = viewModel.traktSectionItems(value)
    }
}
