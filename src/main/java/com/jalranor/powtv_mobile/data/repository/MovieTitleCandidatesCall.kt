package com.jalranor.powtv_mobile.data.repository

/**
 * Fetches a movie's translations and returns its title candidates, ordered by the supplied fallback and language.
 */
suspend fun movieTitleCandidates(
    repository: TmdbRepository,
    movieId: Int,
    apiKey: String,
    fallback: String?
): List<String> {
    val response = repository.api.getMovieTranslations(movieId, apiKey)
    // On HTTP error only the fallback remains, an empty list if it is null.
    if (!response.isSuccessful) return listOfNotNull(fallback).distinct()
    val candidates = (response.body()?.translations ?: emptyList()).mapNotNull { translation ->
        val title = translation.data?.title?.trim().orEmpty()
        // Blank titles are dropped; a missing language code becomes an empty string.
        if (title.isBlank()) null else translation.iso6391.orEmpty() to title
    }
    return repository.orderTitlesByLanguage(fallback, candidates)
}
