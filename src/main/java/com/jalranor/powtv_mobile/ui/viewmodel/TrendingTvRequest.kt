/*
 * Loads trending TV shows through the view model's TMDB repository, returning its Result
 * unchanged.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.TmdbTv

internal class TrendingTvRequest(
    private val viewModel: HomeViewModel,
) {
    suspend fun load(): Result<List<TmdbTv>> {
        return viewModel.tmdbRepository.getTrendingTv()
    }
}
