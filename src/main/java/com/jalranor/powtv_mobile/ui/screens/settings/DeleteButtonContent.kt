/*
 * Builds the Delete button of the same dialog as a composable lambda. A tap first clears the
 * shared dialog flag, then calls deleteProfile on the view model, passing a callback. When that
 * callback runs, it navigates to the splash route and pops the back stack. The remembered click
 * handler is rebuilt only when the view model or NavController changes.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.navigation.Screen


// ── Delete button ─────────────────────────────────────────────────────────────

internal fun DeleteButtonContent(
    viewModel: EditPlaylistViewModel,
    navController: NavController,
    showDeleteDialog: MutableState<Boolean>,
): @Composable () -> Unit = {
    val onDelete = remember(viewModel, navController) {
        { onDeleteConfirmed(viewModel, showDeleteDialog, navController) }
    }
    Box(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(AccentRed)
            .clickable(onClick = onDelete)
            .padding(horizontal = 18.dp, vertical = 10.dp),
    ) {
        Text(
            stringResource(R.string.delete),
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * This runs only when deleteProfile invokes its callback, not at tap time. Navigation therefore
 * waits on the view model rather than happening at once.
 */
private val navigateToSplash = fun(navController: NavController) {
    val route = Screen.Splash.route
    navController.navigate(route) { popUpToStart(this) }
}

private fun popUpToStart(options: NavOptionsBuilder) {
    options.popUpTo(0) { inclusive = true }
}

private fun onDeleteConfirmed(
    viewModel: EditPlaylistViewModel,
    showDeleteDialog: MutableState<Boolean>,
    navController: NavController,
) {
    // The dialog is hidden before the delete starts, so it does not stay on screen while the view
    // model works.
    showDeleteDialog.value = false
    viewModel.deleteProfile { navigateToSplash(navController) }
}
