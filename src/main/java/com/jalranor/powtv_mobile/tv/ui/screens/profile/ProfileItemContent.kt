/*
 * Renders one profile row of a lazy list. It looks up the profile by index and wires three row
 * actions: selecting goes to the view model, deleting writes the profile into the shared
 * profileToDelete state, and editing calls the playlist callback.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel

// TvProfileSelectionScreen
class ProfileItemContent(
    private val items: List<Profile>,
    private val viewModel: ProfileSelectionViewModel,
    private val onEditPlaylist: (Profile) -> Unit,
    private val profileToDelete: MutableState<Profile?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val profile = items[index]
        // The lambdas are passed by position, so their order must match TvProfileItem's parameter
        // order.
        TvProfileItem(
            profile,
            { viewModel.selectProfile(profile) },
            { profileToDelete.value = profile },
            { onEditPlaylist(profile) },
        )
    }
}
