/*
 * Feeds every set from the repository's watched-movie flow to a history items collector, and
 * suspends while that flow runs.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import kotlinx.coroutines.CoroutineScope

internal class TraktWatchedCollector(
    private val vm: MoviesViewModel,
) {
    suspend fun run(scope: CoroutineScope) {
        vm.traktRepository.watchedMovieTmdbs.collect(TraktHistoryItemsCollector(vm))
    }
}
