package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

/**
 * The movies group of sync/last_activities; timestamps stay ISO strings, null when absent.
 */
data class TraktActivityMovies(
    @SerializedName("watched_at") val watchedAt: String? = null,
    @SerializedName("watchlisted_at") val watchlistedAt: String? = null,
    @SerializedName("rated_at") val ratedAt: String? = null
)
