package com.jalranor.powtv_mobile.data.trakt

/**
 * An episode inside a [TraktHistorySeason], identified by its number within that season.
 */
data class TraktHistoryEpisode(
    val number: Int
)
