/*
 * On each emitted signal, empties the four TMDB lists and the four cached results held by the view
 * model, then calls refresh so loading starts with nothing cached.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class VidageCacheCollector(
    private val viewModel: HomeViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel._tmdbTrendingMovies.value = emptyList()
        viewModel._tmdbTrendingSeries.value = emptyList()
        viewModel._tmdbFeaturedMovies.value = emptyList()
        viewModel._tmdbFeaturedSeries.value = emptyList()
        viewModel.cacheTrending = null
        viewModel.cacheFeatured = null
        viewModel.cacheSeries = null
        viewModel.cacheFeaturedTv = null
        viewModel.refresh()
    }
}
