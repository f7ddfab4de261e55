package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.util.normalizeXtreamBaseUrl

/**
 * Refresh check for Xtream profiles.
 * Skips the login and import when items of every type exist, the URL is unchanged and the
 * update interval has not yet elapsed since the last import.
 */
internal suspend fun PlaylistSyncManager.refreshXtreamIfNeededLocked(
    profileId: String?,
    forceRefresh: Boolean,
    baseUrl: String,
    username: String,
    pass: String,
    onProgress: (ImportProgress) -> Unit,
    onClearCache: () -> Unit,
    allForeground: Boolean
): Result<Unit> {
    val resolvedProfileId = profileId ?: getProfileId()
    // Don't clobber a background import that's already running for this profile.
    if (!forceRefresh && bgImportJob?.isActive == true && bgImportProfileId == resolvedProfileId) {
        return Result.success(Unit)
    }
    val lastImport = settingsRepository.getLastImportTimestamp(resolvedProfileId) ?: 0L
    val lastUrl = settingsRepository.getLastImportUrl(resolvedProfileId)
    val intervalHours = updateIntervalHoursFor(resolvedProfileId)
    // For example, an interval of 24 hours gives 86,400,000 ms.
    val intervalMs = intervalHours * 3600 * 1000L
    val elapsed = System.currentTimeMillis() - lastImport
    val hasLiveItems = playlistDao.countXtreamItemsByType(StreamType.LIVE, resolvedProfileId) > 0
    val hasVodItems = playlistDao.countXtreamItemsByType(StreamType.MOVIE, resolvedProfileId) > 0
    val hasSeriesItems = playlistDao.countXtreamItemsByType(StreamType.SERIES, resolvedProfileId) > 0
    // Require items for all three types.
    val hasCategories = hasLiveItems && hasVodItems && hasSeriesItems
    val normalizedLastUrl = normalizeXtreamBaseUrl(lastUrl)
    val normalizedBaseUrl = normalizeXtreamBaseUrl(baseUrl)
    // A missing previous URL never counts as a match.
    val urlMatches = normalizedLastUrl != null && normalizedLastUrl == normalizedBaseUrl
    // True means skip the login: this needs no forced refresh, all three item types present, a
    // matching URL and an unexpired interval.
    val needsFull = !forceRefresh && hasCategories && urlMatches && elapsed < intervalMs
    if (!needsFull) {
        // The login is forced when the caller asked for it, the interval has passed or the URL
        // changed. Missing item types alone give an unforced login. Only success or failure is
        // passed back.
        return loginXtreamLocked(
            baseUrl, username, pass, resolvedProfileId, onProgress, onClearCache,
            fullRefresh = forceRefresh || elapsed >= intervalMs || !urlMatches,
            allForeground = allForeground
        ).map { }
    }
    return Result.success(Unit)
}
