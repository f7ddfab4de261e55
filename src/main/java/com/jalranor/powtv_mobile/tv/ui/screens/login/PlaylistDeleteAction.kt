/*
 * Deletes a remote playlist by its id when invoked, so it can serve as a no-argument click
 * callback.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.login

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
