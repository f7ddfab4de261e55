package com.jalranor.powtv_mobile.data.trakt

/**
 * Holds optional Trakt, slug and TMDB identifiers, any of which may be null.
 */
data class TraktFullIds(
    val trakt: Int? = null,
    val slug: String? = null,
    val tmdb: Int? = null
)
