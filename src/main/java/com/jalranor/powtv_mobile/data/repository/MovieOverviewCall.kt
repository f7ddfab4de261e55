package com.jalranor.powtv_mobile.data.repository

/**
 * Fetches movie details and returns the overview in the requested language, or the English overview as a fallback.
 */
suspend fun movieOverview(
    repository: TmdbRepository,
    movieId: Int,
    apiKey: String,
    lang: String
): String? {
    repository.api.getMovieDetails(movieId, apiKey, lang).takeIf { it.isSuccessful }?.body()?.overview
        ?.takeIf { it.isNotBlank() }
        ?.let { return it }
    // Skipped when English was asked for already, so a blank overview costs no second request.
    if (lang != "en-US") {
        repository.api.getMovieDetails(movieId, apiKey, "en-US").takeIf { it.isSuccessful }?.body()?.overview
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
    }
    // Both lookups failed or gave a blank overview.
    return null
}
