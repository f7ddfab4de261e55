/*
 * Resolves one TMDB movie to a local movie stream through the repository, using title, release
 * year and TMDB id. It returns null for a blank title, no match, or a match whose group is hidden.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie

/**
 * TMDB filmini oynatma listesindeki bir öğeyle eşler; gizli kategorideki öğeler atlanır.
 */
internal suspend fun MoviesViewModel.matchTmdbMovie(
    tm: TmdbMovie,
    profileId: String?,
    hiddenSet: Set<String>
): MatchedTmdbMovie? {
    val title = tm.title
    if (title.isNullOrBlank()) return null

    // A releaseDate of 2019-05-01 gives 2019, while a missing or non-numeric prefix leaves year
    // null.
    val year = tm.releaseDate?.take(4)?.toIntOrNull()

    val item = repository.findBestMatchByTitle(
        StreamType.MOVIE, title, appLang, year, profileId, tm.id
    ) ?: return null

    val itemGroupTitle = item.groupTitle
    // The group title is trimmed before lookup, so " Kids " is hidden when hiddenSet contains
    // "Kids".
    if (!itemGroupTitle.isNullOrBlank() && hiddenSet.contains(itemGroupTitle.trim())) {
        return null
    }

    return MatchedTmdbMovie(tm, item.localId)
}
