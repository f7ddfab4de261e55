/*
 * Fetches a TV show's TMDB images and returns the repository's pick of the best logo; HTTP
 * failures throw IOException.
 */
package com.jalranor.powtv_mobile.data.repository

import java.io.IOException

internal suspend fun fetchTvLogoUrl(repository: TmdbRepository, tvId: Int, apiKey: String): String? {
    val response = repository.api.getTvImages(tvId, apiKey)
    if (!response.isSuccessful) throw IOException("TMDB images HTTP ${response.code()}")
    val logos = response.body()?.logos.orEmpty()
    return repository.pickBestLogo(logos)
}
