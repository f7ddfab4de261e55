/*
 * A list entry that Gson maps from JSON, with progress, play count, "last_watched_at" mapped to
 * lastWatchedAt, and a movie, show, episode or watched seasons; every field may be null.
 */
package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

data class TraktListItem(
    val progress: Double? = null,
    val plays: Int? = null,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    val movie: TraktContentRef? = null,
    val show: TraktContentRef? = null,
    val episode: TraktEpisodeFull? = null,
    val seasons: List<TraktWatchedSeason>? = null
)
