package com.jalranor.powtv_mobile.data.trakt

/** Fetches the user's show ratings. */
suspend fun TraktRepository.fetchShowRatings(token: String): List<TraktRatingItem> =
    api.userRatings("shows", token, clientId)
