/*
 * Requests live categories from the sync manager's apiService with the given credentials.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.XtreamCategory

/**
 * A null response body becomes an empty list.
 */
internal suspend fun PlaylistSyncManager.fetchLiveCategories(
    playerApiUrl: String,
    username: String,
    pass: String
): List<XtreamCategory> = apiService.getLiveCategories(playerApiUrl, username, pass).body() ?: emptyList()
