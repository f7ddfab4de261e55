package com.jalranor.powtv_mobile.data.trakt

/**
 * Refers to a media item by its TMDB id alone.
 */
data class TraktMediaRef(
    val ids: TraktIds
)
