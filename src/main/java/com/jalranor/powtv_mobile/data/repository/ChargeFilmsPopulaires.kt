package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbMovie

// ===== Films / séries tendance & populaires (TMDB) =====

suspend fun ActivateurDePlaylist.chargeFilmsPopulaires(): Result<List<TmdbMovie>> = tmdbRepository.getPopularMovies()
