/*
 * Handles a tap on a profile tile. A profile with a PIN is stored in pinFor instead of being
 * entered. Any other profile is entered at once through entrer.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel

/** Action de tap sur une tuile de profil. */
private class ProfileTapAction(
    private val profile: UserProfile,
    private val pinFor: MutableState<UserProfile?>,
    private val playlistsAppareil: State<List<Profile>>,
    private val aDoter: MutableState<UserProfile?>,
    private val viewModel: WhoIsWatchingViewModel,
    private val onEnterApp: () -> Unit,
    private val onNeedPlaylist: () -> Unit
) : () -> Unit {
    private fun onTap() {
        // For PIN profiles nothing else happens here. Otherwise entrer gets the playlist state,
        // aDoter, the view model and both navigation callbacks as passed in.
        if (profile.hasPin) pinFor.value = profile
        else entrer(playlistsAppareil, aDoter, viewModel, onEnterApp, onNeedPlaylist, profile)
    }

    override fun invoke() = onTap()
}
