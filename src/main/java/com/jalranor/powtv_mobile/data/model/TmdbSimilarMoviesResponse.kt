package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * First page of `movie/{id}/similar`; an absent "results" field leaves the empty default list.
 */
data class TmdbSimilarMoviesResponse(
    @SerializedName("results")
    val results: List<TmdbMovie> = emptyList()
)
