package com.jalranor.powtv_mobile.data.trakt

/**
 * Both lists default to null, so a request may carry only one kind.
 */
data class TraktItemsRequest(
    val movies: List<TraktItemRef>? = null,
    val shows: List<TraktItemRef>? = null,
    // Episodes by their own TMDB id, for TraktRepository.addToHistory/removeFromHistory.
    val episodes: List<TraktItemRef>? = null
)
