/*
 * Each emitted id set becomes section items through the view model and is stored as the Trakt
 * watchlist items.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import kotlinx.coroutines.flow.FlowCollector

internal class TraktWatchlistItemsCollector(
    private val vm: MoviesViewModel,
) : FlowCollector<Set<Int>> {
    override suspend fun emit(value: Set<Int>) {
        vm._traktWatchlistItems.value = vm.traktSectionItems(value)
    }
}
