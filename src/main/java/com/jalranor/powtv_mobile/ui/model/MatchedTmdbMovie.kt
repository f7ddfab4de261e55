package com.jalranor.powtv_mobile.ui.model

import com.jalranor.powtv_mobile.data.model.TmdbMovie

/**
 * A TMDB-sourced movie paired with the id of the local catalog entry it was
 * matched against.
 */
data class MatchedTmdbMovie(
    val tmdb: TmdbMovie,
    val localId: Int,
)
