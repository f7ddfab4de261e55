/*
 * Reads the profile id from the back stack entry and gives it to the TV profile editor, whose back
 * action just pops this destination.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.tv.ui.screens.settings.TvProfileEditScreen

class TvProfileEditRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing bundle or "id" key falls back to an empty string, so the screen never receives
        // null.
        val profileId = backStackEntry.arguments?.getString("id") ?: ""
        TvProfileEditScreen(
            profileId = profileId,
            onBack = { navController.popBackStack() }
        )
    }
}
