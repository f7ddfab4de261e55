/*
 * Provides the edit-playlist top bar. Back navigates up and edit info navigates to the profile's
 * info route. Delete only sets the shared showDeleteDialog state to true, so showing any dialog is
 * left to the code that reads that state.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TopBarContent(
    private val navController: NavController,
    private val profileId: String,
    private val showDeleteDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val editPlaylist = stringResource(R.string.edit_playlist)
        GlassTopBar(
            title = editPlaylist,
            onBackClick = { navController.navigateUp() },
            onEditInfoClick = { navController.navigate(Screen.ProfileEditInfo.createRoute(profileId)) },
            onDeleteClick = { showDeleteDialog.value = true }
        )
    }
}
