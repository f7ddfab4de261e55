/*
 * Tops up trending movies from raw featured entries, then publishes, caches and saves them only
 * when the list grew.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

suspend fun topUpTrendingMovies(model: HomeViewModel, currentProfileId: String?) {
    val current = model._tmdbTrendingMovies.value
    val topped = model.topUpMoviesTo10(current, currentProfileId, model.rawFeatured)
    // Re-reads the current value, so a result that is no longer than it never replaces it.
    if (topped.size > model._tmdbTrendingMovies.value.size) {
        model._tmdbTrendingMovies.value = topped
        model.cacheTrending = MatchCache(topped, currentProfileId, System.currentTimeMillis(), model.currentLang)
        model.saveHeroCache(movies = topped, profileId = currentProfileId)
    }
}
