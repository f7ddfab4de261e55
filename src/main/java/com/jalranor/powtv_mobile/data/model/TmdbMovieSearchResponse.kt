package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of movies: `search/movie` and the movie lists (trending, popular, now playing).
 * An absent "results" field leaves the empty default list.
 */
data class TmdbMovieSearchResponse(
    @SerializedName("results")
    val results: List<TmdbMovie> = emptyList()
)
