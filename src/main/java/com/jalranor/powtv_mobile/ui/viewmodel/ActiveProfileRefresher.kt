/*
 * Refreshes the given profile's playlist data through the view model's repository, picking the
 * Xtream or M3U load by login type, but only once the session reports an active profile id.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import kotlinx.coroutines.flow.first

internal class ActiveProfileRefresher(
    private val profile: Profile,
    private val viewModel: HomeViewModel,
) {
    suspend fun execute() {
        // Any exception from either load is printed and dropped, so the caller never sees a
        // failure.
        try {
            // Nothing to refresh without an active profile
            val activeProfileId = runCatching { viewModel.sessionRepository.activeProfileId.first() }.getOrNull() ?: return
            // Only the first matching branch runs; a profile whose URL is null, or of any other
            // login type, is left unrefreshed.
            when {
                profile.loginType == LoginType.XTREAM && profile.xtreamBaseUrl != null -> {
                    viewModel.repository.refreshXtreamIfNeeded(
                        profile.xtreamBaseUrl,
                        profile.xtreamUsername.orEmpty(),
                        profile.xtreamPassword.orEmpty(),
                        profile.id,
                        false,
                    )
                }
                profile.loginType == LoginType.M3U && profile.m3uUrl != null -> {
                    viewModel.repository.loadM3U(profile.m3uUrl, profile.id, false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
