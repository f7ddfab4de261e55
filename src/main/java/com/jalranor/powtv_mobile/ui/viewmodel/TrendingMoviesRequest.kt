/*
 * Loads the trending movie list through the view model's TMDB repository, returning its Result
 * unchanged.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.TmdbMovie

internal class TrendingMoviesRequest(
    private val viewModel: HomeViewModel,
) {
    suspend fun load(): Result<List<TmdbMovie>> {
        return viewModel.tmdbRepository.getTrendingMovies()
    }
}
