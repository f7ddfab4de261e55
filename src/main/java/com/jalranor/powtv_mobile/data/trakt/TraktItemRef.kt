package com.jalranor.powtv_mobile.data.trakt

/**
 * References one movie, show or episode by TMDB id in request lists.
 */
data class TraktItemRef(
    val ids: TraktIds
)
