/*
 * Performs an Xtream login against the server's player_api.php endpoint. Only when the server
 * answers with a successful response that has a body does it run the full sync, using the same URL
 * and credentials. Progress is reported at 2% before connecting and at 6% before categories are
 * fetched. Any exception from the login or the sync becomes a failed Result.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.XtreamLoginResponse

/** Logs in to the Xtream server, then runs the full Xtream sync.
 * Returns the login response on success. */
internal suspend fun PlaylistSyncManager.loginXtreamLocked(
    baseUrl: String,
    username: String,
    pass: String,
    profileId: String,
    onProgress: ((ImportProgress) -> Unit)?,
    onClearCache: (() -> Unit)?,
    fullRefresh: Boolean,
    allForeground: Boolean
): Result<XtreamLoginResponse> {
    return try {
        onProgress?.invoke(ImportProgress("Connexion…", 0.02f, ImportStage.CONNECTING))
        val url = "${formatUrl(baseUrl)}player_api.php"
        val loginResp = apiService.login(url, username, pass)
        if (!loginResp.isSuccessful || loginResp.body() == null) {
            return Result.failure(Exception("Login failed: ${loginResp.code()}"))
        }

        onProgress?.invoke(ImportProgress("Récupération des catégories…", 0.06f, ImportStage.FETCHING_CATEGORIES))
        // Only an exception thrown by the sync turns this into a failure, because its return value
        // is not used.
        syncXtream(url, baseUrl, username, pass, profileId, onProgress, onClearCache, fullRefresh, allForeground)

        Result.success(loginResp.body()!!)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
