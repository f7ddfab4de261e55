/*
 * Renders one playlist row of the login list. The caller passes the deduplicated list and an
 * index, and the row builds a card whose click and delete actions bind that playlist to the view
 * model.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel

// Per-item body lambda for items(list) in LoginScreen.
internal class PlaylistItemsContent(
    private val items: List<SupabasePlaylist>,
    private val viewModel: LoginViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from items(count = ...), so it stays within the list handed over.
        val playlist = items[index]
        PlaylistCard(
            playlist = playlist,
            onClick = PlaylistLoadAction(playlist, viewModel),
            onDelete = PlaylistDeleteAction(viewModel, playlist)
        )
        // Every card, including the last, is followed by a 10dp gap.
        Spacer(Modifier.height(10.dp))
    }
}
