/*
 * Matches the raw featured movies up to FULL_LIMIT, publishes the result, and caches it with
 * profile, time and language.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

internal suspend fun HomeViewModel.loadFeaturedMovies(currentProfileId: String?) {
    val slice = matchMoviesSlice(rawFeatured, currentProfileId, FULL_LIMIT)
    _tmdbFeaturedMovies.value = slice
    cacheFeatured = MatchCache(slice, currentProfileId, System.currentTimeMillis(), currentLang)
}
