/*
 * Fetches popular TV series from the TMDB repository and returns its Result as is.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbTv

suspend fun ActivateurDePlaylist.chargeSeriesPopulaires(): Result<List<TmdbTv>> = tmdbRepository.getPopularTv()
