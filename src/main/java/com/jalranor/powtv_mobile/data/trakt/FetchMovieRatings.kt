package com.jalranor.powtv_mobile.data.trakt

/** Fetches the user's movie ratings. */
suspend fun TraktRepository.fetchMovieRatings(token: String): List<TraktRatingItem> =
    api.userRatings("movies", token, clientId)
