package com.jalranor.powtv_mobile.data.trakt

/**
 * What a scrobble is about: a movie by its TMDB id, or an episode by its show's TMDB id with
 * season and episode number.
 */
sealed class ScrobbleTarget {
    data class Movie(val tmdbId: Int) : ScrobbleTarget()
    data class Episode(val showTmdbId: Int, val season: Int, val number: Int) : ScrobbleTarget()
}
