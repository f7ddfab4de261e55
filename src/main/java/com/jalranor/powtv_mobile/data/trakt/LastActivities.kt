package com.jalranor.powtv_mobile.data.trakt

/** Fetches the user's last activity timestamps. */
suspend fun TraktRepository.lastActivities(token: String): TraktLastActivities =
    api.lastActivities(token, clientId)
