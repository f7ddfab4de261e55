/*
 * Inverts a title's Trakt watched state from the prior state in `was`: true unmarks it by TMDB id,
 * false marks it.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

class ToggleTraktWatched(
    private val was: Boolean,
    private val model: DetailsViewModel,
    private val isMovie: Boolean,
    private val tmdb: Int,
) {
    suspend operator fun invoke() {
        if (was) model.traktRepository.unmarkWatched(isMovie, tmdb)
        else model.traktRepository.markWatched(isMovie, tmdb)
    }
}
