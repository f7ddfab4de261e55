/*
 * Wraps the TV auth-error screen as a navigation destination whose success callback routes back to
 * Splash.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.tv.ui.screens.license.TvAuthErrorScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TvAppNavigationAuthErrorDestination(private val navController: NavHostController) {
    /**
     * inclusive = true pops the AuthError entry itself too, so pressing back on Splash cannot
     * reopen this screen.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) = TvAuthErrorScreen(
        onSuccess = {
            navController.navigate(Screen.Splash.route) { popUpTo(Screen.AuthError.route) { inclusive = true } }
        }
    )
}
