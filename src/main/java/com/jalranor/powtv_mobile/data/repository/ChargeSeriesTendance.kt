/*
 * Fetches trending TV series from the TMDB repository and returns its Result as is.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbTv

suspend fun ActivateurDePlaylist.chargeSeriesTendance(): Result<List<TmdbTv>> = tmdbRepository.getTrendingTv()
