package com.jalranor.powtv_mobile.ui.screens.series

internal class TraktRefreshBlock(
    private val viewModel: SeriesViewModel,
) {
    /**
     * Suspends until both refreshes finish, watched first, then watchlist.
     */
    suspend operator fun invoke() {
        val traktRepo = viewModel.traktRepository
        if (!traktRepo.isConfigured() || !traktRepo.isConnected()) return

        // Isolate each Trakt call: any failure is swallowed so the next call still runs.
        runCatching {
            traktRepo.refreshWatched()
        }
        runCatching {
            traktRepo.refreshWatchlistTmdbs()
        }
    }
}
