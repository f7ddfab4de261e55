package com.jalranor.powtv_mobile.data.trakt

/**
 * Groups the history episodes recorded under one season number.
 */
data class TraktHistorySeason(
    val number: Int,
    val episodes: List<TraktHistoryEpisode>
)
