package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

/**
 * The episodes group of sync/last_activities; timestamps stay ISO strings, null when absent.
 */
data class TraktActivityEpisodes(
    @SerializedName("watched_at") val watchedAt: String? = null,
    @SerializedName("rated_at") val ratedAt: String? = null
)
