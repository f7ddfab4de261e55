package com.jalranor.powtv_mobile.data.trakt

/** Une saison vue : numéro + épisodes vus. */
data class TraktWatchedSeason(
    val number: Int? = null,
    val episodes: List<TraktWatchedEpisode>? = null,
)
