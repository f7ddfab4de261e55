/*
 * Feeds every set from the repository's watchlist-movie flow to a watchlist items collector, and
 * suspends while that flow runs.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import kotlinx.coroutines.CoroutineScope

internal class TraktWatchlistCollector(
    private val vm: MoviesViewModel,
) {
    suspend fun run(scope: CoroutineScope) {
        vm.traktRepository.watchlistMovieTmdbs.collect(TraktWatchlistItemsCollector(vm))
    }
}
