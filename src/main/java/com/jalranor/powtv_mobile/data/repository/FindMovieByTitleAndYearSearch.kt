/*
 * Runs each query variant from repo in each language, pools results from successful responses, and
 * passes the pool, de-duplicated by id, to repo.pickBestMovieCandidate with the first variant and
 * the year.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbMovie

suspend fun findMovieByTitleAndYearSearch(
    repo: TmdbRepository,
    cleanTitle: String,
    apiKey: String,
    year: Int?,
): TmdbMovie? {
    // The UI language is tried first; distinct drops its later copy, so "fr-FR" yields six
    // languages.
    val languages =
        (listOf(repo.uiLanguage) + listOf("en-US", "fr-FR", "tr-TR", "es-ES", "de-DE", "it-IT"))
            .distinct()
    val queryVariants = repo.buildQueryVariants(cleanTitle)
    val allResults = mutableListOf<TmdbMovie>()

    // Try every query variant in every language. While nothing has been found yet,
    // retry the same query without the year filter. Stop once 40 results are collected.
    search@ for (query in queryVariants) {
        for (lang in languages) {
            val response = repo.api.searchMovie(apiKey, query, year, lang)
            if (response.isSuccessful) {
                // Failed responses are skipped, and a null body adds nothing.
                allResults.addAll(response.body()?.results.orEmpty())
            }

            if (year != null && allResults.isEmpty()) {
                val relaxedResponse = repo.api.searchMovie(apiKey, query, null, lang)
                if (relaxedResponse.isSuccessful) {
                    allResults.addAll(relaxedResponse.body()?.results.orEmpty())
                }
            }

            // The limit is checked only after a language step, so the pool can pass 40, for
            // example 38 plus 20 gives 58.
            if (allResults.size >= 40) break@search
        }
    }

    // distinctBy keeps the first occurrence of each id, since several languages or variants can
    // return the same movie.
    return repo.pickBestMovieCandidate(
        queryVariants.firstOrNull().orEmpty(),
        year,
        allResults.distinctBy { movie -> movie.id },
    )
}
