/*
 * Each new set of ids from the watched flow replaces the Trakt history items, mapped through
 * traktSectionItems.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import kotlinx.coroutines.flow.FlowCollector

internal class WatchedTmdbCollector(
    private val viewModel: SeriesViewModel,
) : FlowCollector<Set<Int>> {
    override suspend fun emit(value: Set<Int>) {
        viewModel._traktHistoryItems.value = viewModel.traktSectionItems(value)
    }
}
