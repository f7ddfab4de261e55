package com.jalranor.powtv_mobile.data.trakt

/**
 * Holds an optional overall "all" string plus optional movie, episode and show activity sections.
 */
data class TraktLastActivities(
    val all: String? = null,
    val movies: TraktActivityMovies? = null,
    val episodes: TraktActivityEpisodes? = null,
    val shows: TraktActivityShows? = null
)
