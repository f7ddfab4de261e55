/*
 * Wraps the TV expired-license screen as a navigation destination; its login action restarts the
 * flow at Splash.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.tv.ui.screens.license.TvExpiredLicenseScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TvAppNavigationExpiredDestination(private val navController: NavHostController) {
    /**
     * Popping Expired inclusively removes the expired-license entry, so Splash replaces it and
     * back cannot return here.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) = TvExpiredLicenseScreen(
        onLoginClick = {
            navController.navigate(Screen.Splash.route) { popUpTo(Screen.Expired.route) { inclusive = true } }
        }
    )
}
