package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * `tv/{id}`. An absent "genres" field leaves the empty default list.
 */
data class TmdbTvDetails(
    @SerializedName("name")
    val name: String? = null,

    @SerializedName("overview")
    val overview: String? = null,

    @SerializedName("poster_path")
    val posterPath: String? = null,

    @SerializedName("backdrop_path")
    val backdropPath: String? = null,

    @SerializedName("first_air_date")
    val firstAirDate: String? = null,

    @SerializedName("vote_average")
    val voteAverage: Double? = null,

    @SerializedName("genres")
    val genres: List<TmdbGenre> = emptyList()
)
