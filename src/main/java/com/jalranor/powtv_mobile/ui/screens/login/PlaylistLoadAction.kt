package com.jalranor.powtv_mobile.ui.screens.login

import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel

internal class PlaylistLoadAction(
    private val playlist: SupabasePlaylist,
    private val viewModel: LoginViewModel,
) : () -> Unit {
    override fun invoke() {
        // Only the exact type "xtream" uses Xtream login. Every other value loads the URL as M3U.
        if (playlist.type == "xtream") {
            viewModel.loginXtream(
                host = playlist.url,
                user = playlist.username ?: "",
                pass = playlist.password ?: "",
                name = playlist.name,
                color = 0xFF0000FF.toInt(),
                dbId = playlist.id,
            )
        } else {
            viewModel.loadM3U(
                url = playlist.url,
                name = playlist.name,
                color = 0xFF00FF00.toInt(),
                dbId = playlist.id,
            )
        }
    }
}
