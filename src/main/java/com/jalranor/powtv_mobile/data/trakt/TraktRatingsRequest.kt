package com.jalranor.powtv_mobile.data.trakt

/**
 * Body of sync/ratings and sync/ratings/remove; both lists default to null, so a request may carry
 * only one kind.
 */
data class TraktRatingsRequest(
    val movies: List<TraktRatingRef>? = null,
    val shows: List<TraktRatingRef>? = null
)
