/*
 * Opens a stored playlist by recording its name in shared state and then starting either an Xtream
 * login or an M3U load, depending on its type.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.login

import android.graphics.Color
import androidx.compose.runtime.MutableState

import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel

internal class PlaylistOpenAction(
    private val playlist: SupabasePlaylist,
    private val viewModel: LoginViewModel,
    private val nomEnCours: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        nomEnCours.value = playlist.name
        // Only the exact type "xtream" takes this branch, and every other value loads as M3U;
        // missing credentials are passed as empty strings.
        if (playlist.type == "xtream") {
            viewModel.loginXtream(
                playlist.url,
                playlist.username ?: "",
                playlist.password ?: "",
                playlist.name,
                Color.BLUE,
                playlist.id,
            )
        } else {
            viewModel.loadM3U(
                playlist.url,
                playlist.name,
                Color.GREEN,
                playlist.id,
            )
        }
    }
}
