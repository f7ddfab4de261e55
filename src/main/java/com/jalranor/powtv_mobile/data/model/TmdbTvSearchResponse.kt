package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of series: `search/tv` and the series lists (trending, popular, on the air, similar).
 * An absent "results" field leaves the empty default list.
 */
data class TmdbTvSearchResponse(
    @SerializedName("results")
    val results: List<TmdbTv> = emptyList()
)
