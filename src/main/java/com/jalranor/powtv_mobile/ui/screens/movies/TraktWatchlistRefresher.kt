/*
 * Runs the Trakt history refresh and then the watchlist refresh through the view model's
 * repository.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

internal class TraktWatchlistRefresher(
    private val vm: MoviesViewModel,
) {
    /** Rafraîchit l'historique Trakt + watchlist si connecté. */
    suspend fun run() {
        if (!vm.traktRepository.isConfigured || !vm.traktRepository.isConnected()) return
        // Failures are swallowed, so a failed history refresh still lets the watchlist refresh
        // run.
        runCatching { vm.traktRepository.refreshWatched() }
        runCatching { vm.traktRepository.refreshWatchlistTmdbs() }
    }
}
