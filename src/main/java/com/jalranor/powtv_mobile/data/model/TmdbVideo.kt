package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of a TMDB videos list; [key] is the id on [site] (e.g. a YouTube video id).
 */
data class TmdbVideo(
    @SerializedName("key")
    val key: String? = null,

    @SerializedName("site")
    val site: String? = null,

    @SerializedName("type")
    val type: String? = null
)
