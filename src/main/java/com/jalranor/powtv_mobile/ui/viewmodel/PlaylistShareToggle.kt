/*
 * Turns the active profile's use of profile p's playlist on or off through the user profile
 * repository.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile

internal class PlaylistShareToggle(
    private val viewModel: SettingsViewModel,
) {
    suspend fun togglePlaylistShare(utiliser: Boolean, p: Profile) {
        val repo = viewModel.userProfileRepository
        // utiliser=true  → cocher la case   → usePlaylistOnActiveProfile
        // utiliser=false → décocher la case → stopUsingPlaylistOnActiveProfile
        runCatching {
            // runCatching catches and drops any exception from either call, so the caller gets no
            // result and cannot tell whether the change happened.
            if (utiliser) repo.usePlaylistOnActiveProfile(p)
            else          repo.stopUsingPlaylistOnActiveProfile(p)
        }
    }
}
