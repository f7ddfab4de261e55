package com.jalranor.powtv_mobile.data.trakt

/** Un épisode vu : numéro + nb de plays. */
data class TraktWatchedEpisode(
    val number: Int? = null,
    val plays: Int? = null,
)
