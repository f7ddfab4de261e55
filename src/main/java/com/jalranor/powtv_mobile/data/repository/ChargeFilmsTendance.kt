/*
 * Fetches trending movies from the TMDB repository and returns its Result as is.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbMovie

suspend fun ActivateurDePlaylist.chargeFilmsTendance(): Result<List<TmdbMovie>> = tmdbRepository.getTrendingMovies()
