package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * An absent "results" field leaves the empty default list.
 */
data class TmdbVideosResponse(
    @SerializedName("results")
    val results: List<TmdbVideo> = emptyList()
)
