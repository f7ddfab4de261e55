/*
 * Wraps the TV profile picker as a navigation destination with two exits: choosing a profile opens
 * Main, and logging out returns to Login.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.tv.ui.screens.profile.TvWhoIsWatchingScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TvAppNavigationWhoIsWatchingDestination(private val navController: NavHostController) {
    /**
     * Both exits pop WhoIsWatching inclusively, so back from Main or Login cannot return to this
     * picker entry.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) = TvWhoIsWatchingScreen(
        onProfileSelected = {
            navController.navigate(Screen.Main.route) { popUpTo(Screen.WhoIsWatching.route) { inclusive = true } }
        },
        onLogout = {
            navController.navigate(Screen.Login.route) { popUpTo(Screen.WhoIsWatching.route) { inclusive = true } }
        },
        false
    )
}
