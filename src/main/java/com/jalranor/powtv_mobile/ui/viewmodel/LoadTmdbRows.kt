/*
 * Loads featured rows first, then the uncached remaining rows, then saves the hero cache and
 * prefetches bundles, in that order.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.coroutineScope

suspend fun loadTmdbRows(
    model: HomeViewModel,
    currentProfileId: String?,
    featuredCached: Boolean, tvCached: Boolean,
    trendingCached: Boolean, seriesCached: Boolean
) {
    try {
        coroutineScope {
            model.loadTmdbFeatured(this, featuredCached, tvCached, currentProfileId)
        }
    } finally {
        // In finally, so the loading flag clears even when the featured load throws or is
        // cancelled.
        model._tmdbRowsLoading.value = false
    }
    launchUncachedTmdbRows(trendingCached, featuredCached, seriesCached, tvCached, model, currentProfileId)
    // Runs only after launchUncachedTmdbRows returns, so it saves the rows those loaders produced.
    model.saveHeroCache(
        model._tmdbTrendingMovies.value,
        model._tmdbTrendingSeries.value,
        model._tmdbFeaturedMovies.value,
        model._tmdbFeaturedSeries.value,
        profileId = currentProfileId
    )
    model.prefetchTmdbBundles()
}
