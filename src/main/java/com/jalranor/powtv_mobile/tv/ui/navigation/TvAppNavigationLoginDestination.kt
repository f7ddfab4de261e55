/*
 * Wraps the TV login screen as a navigation destination; a successful login opens the profile
 * picker (WhoIsWatching) as a fresh start of the navigation history.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.tv.ui.screens.login.TvLoginScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TvAppNavigationLoginDestination(private val navController: NavHostController) {
    /**
     * Because nothing stays beneath WhoIsWatching, back from there cannot reach Login again.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) = TvLoginScreen(
        onLoginSuccess = {
            // Clear the whole back stack
            navController.navigate(Screen.WhoIsWatching.route) { popUpTo(0) { inclusive = true } }
        }
    )
}
