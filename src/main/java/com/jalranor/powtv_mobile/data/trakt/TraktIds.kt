package com.jalranor.powtv_mobile.data.trakt

/**
 * Wraps a single required, non-null integer TMDB identifier.
 */
data class TraktIds(
    val tmdb: Int
)
