/*
 * Delegates to the model's repository for popular movies, passing its Result through unchanged.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.TmdbMovie

suspend fun fetchPopularMovies(model: HomeViewModel): Result<List<TmdbMovie>> = model.tmdbRepository.getPopularMovies()
