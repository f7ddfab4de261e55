package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.jalranor.powtv_mobile.tv.ui.screens.search.TvSearchScreen
import com.jalranor.powtv_mobile.tv.ui.screens.splash.TvSplashScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

@Composable
fun TvAppNavigation(
    navController: NavHostController
) {
    // Every launch starts at Splash, which picks the first real screen and removes itself from the
    // back stack.
    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route
    ) {
        composable(Screen.Splash.route) {
            // Each exit from splash pops Splash itself (inclusive), so pressing back on the next
            // screen cannot return to it. Keying remember on navController keeps each lambda the
            // same across recompositions and rebuilds it only if the controller changes.
            val onNavLogin: () -> Unit = remember(navController) { { navController.navigate(Screen.Login.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            val onNavProfile: () -> Unit = remember(navController) { { navController.navigate(Screen.WhoIsWatching.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            val onNavMain: () -> Unit = remember(navController) { { navController.navigate(Screen.WhoIsWatching.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            val onNavExpired: () -> Unit = remember(navController) { { navController.navigate(Screen.Expired.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            val onNavAuthError: () -> Unit = remember(navController) { { navController.navigate(Screen.AuthError.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            val onNavLanguageSelect: () -> Unit = remember(navController) { { navController.navigate(Screen.LanguageSelect.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }

            TvSplashScreen(
                onNavigateToLogin = onNavLogin,
                onNavigateToProfileSelection = onNavProfile,
                onNavigateToMain = onNavMain,
                onNavigateToExpired = onNavExpired,
                onNavigateToAuthError = onNavAuthError,
                onNavigateToLanguageSelect = onNavLanguageSelect
            )
        }

        composable(Screen.LanguageSelect.route) {
            LanguageSelectContent(navController)
        }

        composable(Screen.Expired.route) {
            ExpiredContent(navController)
        }

        composable(Screen.AuthError.route) {
            AuthErrorContent(navController)
        }

        composable(Screen.Login.route) {
            LoginContent(navController)
        }

        composable(Screen.WhoIsWatching.route) {
            WhoIsWatchingContent(navController)
        }

        composable(Screen.ManageProfiles.route) {
            ManageProfilesContent(navController)
        }

        composable(Screen.ProfileSelection.route) {
            ProfileSelectionContent(navController)
        }

        composable(Screen.Main.route) {
            MainContent(navController)
        }

        composable(Screen.Search.route) {
            // Movies and series share one Details route, and the second createRoute argument
            // ("movie" or "series") tells them apart. The id is passed as a string.
            val onNavDetailsMovie: (String, Int) -> Unit = remember(navController) { { _, movieId -> navController.navigate(Screen.Details.createRoute(movieId.toString(), "movie")) } }
            val onNavDetailsSeries: (Int) -> Unit = remember(navController) { { seriesId -> navController.navigate(Screen.Details.createRoute(seriesId.toString(), "series")) } }
            val onNavPlayer: (String) -> Unit = remember(navController) { { url ->
                val encodedUrl = URLEncoder.encode(url, StandardCharsets.UTF_8.toString())
                navController.navigate(Screen.Player.createRoute(encodedUrl))
            } }
            
            TvSearchScreen(
                onNavigateToDetailsMovie = onNavDetailsMovie,
                onNavigateToDetailsSeries = onNavDetailsSeries,
                onNavigateToPlayer = onNavPlayer
            )
        }

        composable(Screen.LiveTv.route) {
            LiveTvContent(navController)
        }

        composable(Screen.Settings.route) {
            SettingsContent(navController)
        }

        composable(Screen.ProfileEditInfo.route) {
            ProfileEditInfoContent(navController)
        }

        composable(Screen.Details.route) {
            DetailsContent(navController)
        }

        composable(Screen.Player.route) {
            PlayerContent(navController)
        }
    }
}
