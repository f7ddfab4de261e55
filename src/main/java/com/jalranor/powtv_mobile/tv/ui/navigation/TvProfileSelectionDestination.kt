/*
 * Connects the TV profile picker to navigation: invoke remembers three callbacks keyed on
 * navController and passes them to TvProfileSelectionScreen. The callbacks lead to the main
 * screen, to login, or to editing the clicked profile by its id.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.tv.ui.screens.profile.TvProfileSelectionScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TvProfileSelectionDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // popUpTo(0) with inclusive pops the whole back stack before Main is shown, so Back cannot
        // return to profile selection.
        val onNavigateToMain = remember(navController) {
            { navController.navigate(Screen.Main.route) { popUpTo(0) { inclusive = true } } }
        }
        // Login is pushed on top without clearing the stack, so Back comes back here.
        val onLogout = remember(navController) {
            { navController.navigate(Screen.Login.route) }
        }
        val onProfileClick = remember(navController) {
            { profile: Profile -> navController.navigate(Screen.ProfileEditInfo.createRoute(profile.id)) }
        }
        TvProfileSelectionScreen(
            onProfileSelected = onNavigateToMain,
            onAddProfile = onLogout,
            onProfileEdit = onProfileClick
        )
    }
}
