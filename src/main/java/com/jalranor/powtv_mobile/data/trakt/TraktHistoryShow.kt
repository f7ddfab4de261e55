package com.jalranor.powtv_mobile.data.trakt

/**
 * Pairs a show's TMDB id with its per-season list of episode history.
 */
data class TraktHistoryShow(
    val ids: TraktIds,
    val seasons: List<TraktHistorySeason>
)
