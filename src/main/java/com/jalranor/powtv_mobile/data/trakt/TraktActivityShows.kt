package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

/**
 * The shows group of sync/last_activities; timestamps stay ISO strings, null when absent.
 */
data class TraktActivityShows(
    @SerializedName("watchlisted_at") val watchlistedAt: String? = null,
    @SerializedName("rated_at") val ratedAt: String? = null
)
