/*
 * Wraps the TV language screen as a navigation destination; continuing moves on to Splash.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.tv.ui.screens.language.TvLanguageScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TvAppNavigationLanguageDestination(private val navController: NavHostController) {
    /**
     * LanguageSelect is popped inclusively, so after continuing the selection screen leaves the
     * back stack and back from Splash skips it.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) = TvLanguageScreen(onContinue = {
        navController.navigate(Screen.Splash.route) { popUpTo(Screen.LanguageSelect.route) { inclusive = true } }
    })
}
