package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * A series as TMDB lists return it (search, trending, popular, on the air, similar).
 * Only id is non-null; the other fields may be missing.
 */
data class TmdbTv(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("original_name")
    val originalName: String? = null,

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

    @SerializedName("popularity")
    val popularity: Double? = null,

    @SerializedName("vote_count")
    val voteCount: Int? = null
)
