package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Loads the first batch of featured movies and series, unless they are cached */
internal fun HomeViewModel.loadTmdbFeatured(scope: CoroutineScope, featuredCached: Boolean, featuredTvCached: Boolean, currentProfileId: String?) {
    if (!featuredCached) {
        // Fast path: match only the first batch
        scope.launch {
            // take caps the input, so at most FAST_BATCH raw items are matched.
            _tmdbFeaturedMovies.value = matchMoviesSlice(rawFeatured.take(FAST_BATCH), currentProfileId, FAST_BATCH)
        }
    }
    if (!featuredTvCached) {
        // This runs in its own coroutine, so series matching proceeds alongside movie matching
        // instead of after it.
        scope.launch {
            _tmdbFeaturedSeries.value = matchSeriesSlice(rawFeaturedTv.take(FAST_BATCH), currentProfileId, FAST_BATCH)
        }
    }
}
