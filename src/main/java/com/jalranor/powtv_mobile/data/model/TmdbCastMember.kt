/*
 * Cast entry from a TMDB credits reply; only id is required, and the other fields default to null.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class TmdbCastMember(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("character")
    val character: String? = null,

    @SerializedName("profile_path")
    val profilePath: String? = null
)
