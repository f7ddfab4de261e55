/*
 * Starts one concurrent loader for each TMDB row whose cached flag is false, so rows already
 * cached are not loaded again.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

suspend fun launchUncachedTmdbRows(
    trendingCached: Boolean, featuredCached: Boolean, seriesCached: Boolean, tvCached: Boolean,
    model: HomeViewModel,
    currentProfileId: String?
) = coroutineScope {
    if (!trendingCached) launch { model.loadTrendingMovies(currentProfileId) }

    if (!featuredCached) launch { model.loadFeaturedMovies(currentProfileId) }

    if (!seriesCached) launch { model.loadTrendingSeries(currentProfileId) }

    if (!tvCached) launch { matchFeaturedTv(model, currentProfileId) }
}
