package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * `tv/{id}/season/{n}`. An absent "episodes" field leaves the empty default list.
 */
data class TmdbSeasonDetails(
    @SerializedName("episodes")
    val episodes: List<TmdbEpisode> = emptyList()
)
