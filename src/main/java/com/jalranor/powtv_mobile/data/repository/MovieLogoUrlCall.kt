package com.jalranor.powtv_mobile.data.repository

import java.io.IOException

/** Fetches a movie's images and picks the best logo among them. */
suspend fun movieLogoUrl(repository: TmdbRepository, movieId: Int, apiKey: String): String? = run {
    val response = repository.api.getMovieImages(movieId, apiKey)
    // An HTTP error throws, while a missing body picks from an empty list.
    if (!response.isSuccessful) throw IOException("TMDB images HTTP ${response.code()}")
    repository.pickBestLogo(response.body()?.logos ?: emptyList())
}
