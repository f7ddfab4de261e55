/*
 * Rebuilds four home-screen lists for one profile: trending movies, featured movies, trending
 * series and featured series. Any list whose cached flag is true is skipped. Each list that is
 * rebuilt is published twice on the view model's state values: first from matching only the first
 * FAST_BATCH raw items, so something shows early, then from matching the whole raw list with
 * FULL_LIMIT. The final list is kept in a MatchCache stamped with the current time and
 * currentLang. The two trending lists fall back to, and are topped up from, their featured raw
 * lists, and are also passed to saveHeroCache.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

class RematchTmdbTask(
    private val trendingCached: Boolean,
    private val viewModel: HomeViewModel,
    private val profileId: String?,
    private val featuredCached: Boolean,
    private val seriesCached: Boolean,
    private val featuredTvCached: Boolean
) {
    /**
     * Runs the four sections in a fixed order: trending movies, featured movies, trending series,
     * featured series. The matching calls run one after another inside this suspend call.
     */
    suspend fun run() {
        if (!trendingCached) {
            val slice0 = viewModel.rawTrending.take(viewModel.FAST_BATCH)
            val trend0 = viewModel.matchMoviesSlice(slice0, profileId, viewModel.FAST_BATCH)
            // If the quick trending match finds nothing, the first screen shows matched featured
            // movies instead.
            val display0 = if (trend0.isNotEmpty()) trend0 else viewModel.matchMoviesSlice(viewModel.rawFeatured.take(viewModel.FAST_BATCH), profileId, viewModel.FAST_BATCH)
            viewModel._tmdbTrendingMovies.value = display0
            // This second full pass replaces the quick batch, so observers can see the value
            // change twice.
            val t = viewModel.matchMoviesSlice(viewModel.rawTrending, profileId, viewModel.FULL_LIMIT)
            val displayT = if (t.isNotEmpty()) t else viewModel.matchMoviesSlice(viewModel.rawFeatured, profileId, viewModel.FULL_LIMIT)
            // Top up short lists with featured movies that are not already shown
            val extendedT = if (displayT.size < 10) displayT + viewModel.matchMoviesSlice(viewModel.rawFeatured, profileId, viewModel.FULL_LIMIT).filter { f -> displayT.none { it.localId == f.localId } } else displayT
            // The top-up is not cut back to 10. For example, 6 trending matches plus 8 featured
            // matches, 2 of which share a localId, gives 12 entries.
            viewModel._tmdbTrendingMovies.value = extendedT
            // The series argument is null, so only the movie side of the hero cache is handed
            // over.
            viewModel.saveHeroCache(extendedT, null, profileId = profileId)
            viewModel.cacheTrending = MatchCache(extendedT, profileId, System.currentTimeMillis(), viewModel.currentLang)
        }

        if (!featuredCached) {
            val f0 = viewModel.matchMoviesSlice(viewModel.rawFeatured.take(viewModel.FAST_BATCH), profileId, viewModel.FAST_BATCH)
            viewModel._tmdbFeaturedMovies.value = f0
            // Featured lists have no fallback and no top-up, so an empty match publishes an empty
            // list.
            val f = viewModel.matchMoviesSlice(viewModel.rawFeatured, profileId, viewModel.FULL_LIMIT)
            viewModel._tmdbFeaturedMovies.value = f
            viewModel.cacheFeatured = MatchCache(f, profileId, System.currentTimeMillis(), viewModel.currentLang)
        }

        if (!seriesCached) {
            val s0 = viewModel.matchSeriesSlice(viewModel.rawTrendingTv.take(viewModel.FAST_BATCH), profileId, viewModel.FAST_BATCH)
            val display0s = if (s0.isNotEmpty()) s0 else viewModel.matchSeriesSlice(viewModel.rawFeaturedTv.take(viewModel.FAST_BATCH), profileId, viewModel.FAST_BATCH)
            viewModel._tmdbTrendingSeries.value = display0s
            val s = viewModel.matchSeriesSlice(viewModel.rawTrendingTv, profileId, viewModel.FULL_LIMIT)
            val displayS = if (s.isNotEmpty()) s else viewModel.matchSeriesSlice(viewModel.rawFeaturedTv, profileId, viewModel.FULL_LIMIT)
            // Top up short lists with featured series that are not already shown
            val extendedS = if (displayS.size < 10) displayS + viewModel.matchSeriesSlice(viewModel.rawFeaturedTv, profileId, viewModel.FULL_LIMIT).filter { f -> displayS.none { it.localId == f.localId } } else displayS
            viewModel._tmdbTrendingSeries.value = extendedS
            // The movie argument is null, so only series are handed over here.
            viewModel.saveHeroCache(null, extendedS, profileId = profileId)
            viewModel.cacheSeries = MatchCache(extendedS, profileId, System.currentTimeMillis(), viewModel.currentLang)
        }

        if (!featuredTvCached) {
            val fs0 = viewModel.matchSeriesSlice(viewModel.rawFeaturedTv.take(viewModel.FAST_BATCH), profileId, viewModel.FAST_BATCH)
            viewModel._tmdbFeaturedSeries.value = fs0
            val fs = viewModel.matchSeriesSlice(viewModel.rawFeaturedTv, profileId, viewModel.FULL_LIMIT)
            viewModel._tmdbFeaturedSeries.value = fs
            viewModel.cacheFeaturedTv = MatchCache(fs, profileId, System.currentTimeMillis(), viewModel.currentLang)
        }
    }
}
