/*
 * TMDB credits reply, holding the cast list, which is empty by default.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class TmdbCreditsResponse(
    @SerializedName("cast")
    val cast: List<TmdbCastMember> = emptyList()
)
