/*
 * Renders one lazy list entry as a playlist card, wiring open and delete callbacks to the view
 * model and the shared name state.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.login

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel

class PlaylistItemContent(
    private val items: List<Any>,
    private val viewModel: LoginViewModel,
    private val nomEnCours: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast means the list must hold only SupabasePlaylist items; any other item throws
        // ClassCastException.
        val playlist = items[index] as SupabasePlaylist
        // Remembered so the callback keeps its identity across recompositions until the playlist
        // or view model changes.
        val onOpen = remember(playlist, viewModel) { PlaylistOpenAction(playlist, viewModel, nomEnCours) }
        val onDelete = remember(viewModel, playlist) { PlaylistDeleteAction(viewModel, playlist) }
        PlaylistCard(
            playlist,
            onOpen,
            onDelete,
        )
    }
}
