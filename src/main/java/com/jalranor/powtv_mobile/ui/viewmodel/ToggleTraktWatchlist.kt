/*
 * Inverts Trakt watchlist membership from the prior state in `was`: true removes the title by TMDB
 * id, false adds it.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

class ToggleTraktWatchlist(
    private val was: Boolean,
    private val model: DetailsViewModel,
    private val isMovie: Boolean,
    private val tmdb: Int,
) {
    suspend operator fun invoke() {
        if (was) model.traktRepository.removeFromWatchlist(isMovie, tmdb)
        else model.traktRepository.addToWatchlist(isMovie, tmdb)
    }
}
