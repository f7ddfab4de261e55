package com.jalranor.powtv_mobile.data.trakt

/**
 * Rate a movie or show (1–10).
 *
 * Updates [_userRatings] optimistically, then pushes the rating or enqueues it in the outbox.
 */
suspend fun TraktRepository.rate(
    rating: Int,
    tmdbId: Int,
    isMovie: Boolean,
): Result<Unit> {
    // Out-of-range input is clamped, e.g. 0 becomes 1 and 15 becomes 10; that value is stored and
    // sent.
    val clamped = rating.coerceIn(1, 10)
    // Optimistic local update.
    _userRatings.value = _userRatings.value + (tmdbId to clamped)
    val item = TraktOutboxItem(
        action = TraktOutboxAction.RATE,
        isMovie = isMovie, // the outbox item field is isMovie
        tmdbId = tmdbId,
        rating = clamped,
    )
    return pushOrEnqueue(item)
}
