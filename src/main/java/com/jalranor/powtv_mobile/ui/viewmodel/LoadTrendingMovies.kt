/*
 * Builds the trending movie row by matching trending movies, falling back to featured when nothing
 * matches, then passing the slice through topUpMoviesTo10 with the featured data.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

internal suspend fun HomeViewModel.loadTrendingMovies(currentProfileId: String?) {
    var slice = matchMoviesSlice(rawTrending, currentProfileId, FULL_LIMIT)
    if (slice.isEmpty()) {
        // Fallback to featured if trending yields nothing
        slice = matchMoviesSlice(rawFeatured, currentProfileId, FULL_LIMIT)
    }
    slice = topUpMoviesTo10(slice, currentProfileId, rawFeatured)
    _tmdbTrendingMovies.value = slice
    // The cache is stamped with the profile, time and language, like the published slice.
    cacheTrending = MatchCache(slice, currentProfileId, System.currentTimeMillis(), currentLang)
}
