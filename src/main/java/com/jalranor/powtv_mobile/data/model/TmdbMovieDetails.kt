package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * `movie/{id}`. An absent "genres" field leaves the empty default list.
 */
data class TmdbMovieDetails(
    @SerializedName("title")
    val title: String? = null,

    @SerializedName("overview")
    val overview: String? = null,

    @SerializedName("poster_path")
    val posterPath: String? = null,

    @SerializedName("backdrop_path")
    val backdropPath: String? = null,

    @SerializedName("release_date")
    val releaseDate: String? = null,

    @SerializedName("vote_average")
    val voteAverage: Double? = null,

    @SerializedName("genres")
    val genres: List<TmdbGenre> = emptyList()
)
