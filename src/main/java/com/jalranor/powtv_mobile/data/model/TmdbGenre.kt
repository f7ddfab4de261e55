package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * A genre of a movie or series details; the name is in the requested language.
 */
data class TmdbGenre(
    @SerializedName("name")
    val name: String? = null
)
