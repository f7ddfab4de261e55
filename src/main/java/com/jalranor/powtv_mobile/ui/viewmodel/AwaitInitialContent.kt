/*
 * Runs the first playlist import for a profile, by Xtream refresh or M3U load depending on login
 * type, and copies each progress update into the splash view model's sync state.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType

/**
 * A thrown exception becomes the outer Result, while the repository's own Result is kept as the
 * inner value.
 */
internal suspend fun SplashViewModel.syncInitialContent(profile: Profile): Result<Result<Any>> =
    runCatching {
        val onProgress: (ImportProgress) -> Unit =
            { _initialSync.value = it }
        if (profile.loginType == LoginType.XTREAM) {
            // Missing Xtream fields are passed as empty strings.
            playlistRepository.refreshXtreamIfNeeded(
                baseUrl = profile.xtreamBaseUrl ?: "",
                username = profile.xtreamUsername ?: "",
                pass = profile.xtreamPassword ?: "",
                profileId = profile.id,
                onProgress = onProgress,
            )
        } else {
            playlistRepository
                .loadM3U(profile.m3uUrl ?: "", profileId = profile.id, false, onProgress = onProgress)
        }
    }
