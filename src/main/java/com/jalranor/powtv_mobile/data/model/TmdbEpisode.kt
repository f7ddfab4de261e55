package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * An episode of a season details; [stillPath] is the episode image.
 */
data class TmdbEpisode(
    @SerializedName("episode_number")
    val episodeNumber: Int? = null,

    @SerializedName("still_path")
    val stillPath: String? = null
)
