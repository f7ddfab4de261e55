/*
 * Wraps deleting one remote playlist as a no-argument callback that passes only the playlist's id
 * to the view model.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel

internal class PlaylistDeleteAction(
    private val viewModel: LoginViewModel,
    private val playlist: SupabasePlaylist,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteRemotePlaylist(playlist.id)
    }
}
