/*
 * Wraps loading a saved playlist as a no-argument callback that picks the login path from the
 * playlist's type string.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel

internal class PlaylistLoadAction(
    private val playlist: SupabasePlaylist,
    private val viewModel: LoginViewModel,
) : () -> Unit {
    override fun invoke() {
        // Only the exact value "xtream" takes the credential login; any other type goes to the M3U
        // loader. A missing username or password is passed as an empty string, and each branch
        // uses its own fixed profile color.
        if (playlist.type == "xtream") {
            viewModel.loginXtream(
                url = playlist.url,
                username = playlist.username ?: "",
                pass = playlist.password ?: "",
                profileName = playlist.name,
                profileColor = 0xFF0000FF.toInt(),
                remotePlaylistId = playlist.id,
            )
        } else {
            viewModel.loadM3U(
                url = playlist.url,
                profileName = playlist.name,
                profileColor = 0xFF00FF00.toInt(),
                remotePlaylistId = playlist.id,
            )
        }
    }
}
