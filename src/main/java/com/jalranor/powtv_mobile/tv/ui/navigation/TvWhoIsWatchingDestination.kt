/*
 * Connects the TV who-is-watching screen to navigation, passing TvWhoIsWatchingScreen a callback
 * that enters Main, a logout callback that goes to Login, and a literal false as its third
 * argument.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.tv.ui.screens.profile.TvWhoIsWatchingScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TvWhoIsWatchingDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onNavigateToMain = remember(navController) {
            { navController.navigate(Screen.Main.route) { popUpTo(0) { inclusive = true } } }
        }
        // Unlike the login callback in profile selection, both routes here clear the entire back
        // stack with popUpTo(0) inclusive, which leaves the target as the only entry.
        val onLogout = remember(navController) {
            { navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } } }
        }
        TvWhoIsWatchingScreen(
            onNavigateToMain,
            onLogout,
            false
        )
    }
}
