/*
 * Draws one profile cell of a lazy grid and is called with the cell's index, which it looks up in
 * items. The enter and edit click actions are remembered against their keys, then passed to
 * ProfileTile along with whether this profile matches activeId. The shared holders pinFor, aDoter
 * and editing are handed to the action builders instead of being read here.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.jalranor.powtv_mobile.data.model.Playlist
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel

/**
 * Content of one profile cell in the grid.
 */
class ProfileGridItemContent(
    private val items: List<UserProfile>,
    private val playlistsAppareil: State<List<Playlist>>,
    private val viewModel: WhoIsWatchingViewModel,
    private val onEnterApp: () -> Unit,
    private val onNeedPlaylist: () -> Unit,
    private val activeId: State<String?>,
    private val pinFor: MutableState<UserProfile?>,
    private val aDoter: MutableState<UserProfile?>,
    private val editing: MutableState<UserProfile?>
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The grid's item count must equal items.size, or this lookup throws.
        val profile = items[index]
        val isActive = profile.id == activeId.value
        // The action is rebuilt only when a listed key changes. pinFor and aDoter are not keys
        // because they are fixed fields of this instance.
        val onEnter = remember(profile, playlistsAppareil, viewModel, onEnterApp, onNeedPlaylist) {
            createEnterAction(
                profile = profile,
                pinFor = pinFor,
                playlistsAppareil = playlistsAppareil,
                aDoter = aDoter,
                viewModel = viewModel,
                onEnterApp = onEnterApp,
                onNeedPlaylist = onNeedPlaylist
            )
        }

        val onEdit = remember(profile) { createEditAction(profile, editing) }

        ProfileTile(
            profile = profile,
            isActive = isActive,
            onClick = onEnter,
            onEdit = onEdit
        )
    }
}
