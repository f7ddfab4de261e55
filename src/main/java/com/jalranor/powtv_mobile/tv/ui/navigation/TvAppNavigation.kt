/*
 * Builds the TV app's navigation graph and shows an update dialog on top of it. When updateInfo is
 * non-null, the dialog is composed alongside the NavHost, so it overlays whichever screen is
 * current. The NavHost starts at Splash. Every splash callback navigates away and removes Splash
 * from the back stack. Most routes hand off to factories that take the shared navController and
 * are then invoked with the composable scope and back stack entry. The Search route wires its
 * details and player navigation inline.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv_mobile.data.model.CheckUpdateResponse
import com.jalranor.powtv_mobile.tv.ui.components.TvUpdateDialog
import com.jalranor.powtv_mobile.tv.ui.screens.search.TvSearchScreen
import com.jalranor.powtv_mobile.tv.ui.screens.splash.TvSplashScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * navController defaults to a remembered controller, and that one instance is shared by every
 * destination below.
 */
@Composable
fun TvAppNavigation(
    updateInfo: CheckUpdateResponse?,
    isDownloading: Boolean,
    onDownload: () -> Unit,
    onDismissUpdate: () -> Unit,
    navController: NavHostController = rememberNavController(),
) {
    // Mise à jour disponible : la boîte de dialogue passe par-dessus l'écran courant.
    if (updateInfo != null) {
        // This function holds no dialog state of its own. The dialog stays visible for as long as
        // the caller passes a non-null updateInfo, and mustUpdate is forwarded as isMandatory.
        TvUpdateDialog(
            releaseNotes = updateInfo.releaseNotes,
            isMandatory = updateInfo.mustUpdate,
            isDownloading = isDownloading,
            onUpdate = onDownload,
            onDismiss = onDismissUpdate,
        )
    }

    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route
    ) {
        composable(Screen.Splash.route) {
            // Each callback is remembered with navController as its key, so the lambda instances
            // survive recomposition and are rebuilt only if the controller changes. popUpTo Splash
            // with inclusive = true drops the splash entry, so pressing back on the next screen
            // never returns to it.
            val onNavLogin: () -> Unit = remember(navController) { { navController.navigate(Screen.Login.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            val onNavProfile: () -> Unit = remember(navController) { { navController.navigate(Screen.WhoIsWatching.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            // Like onNavProfile, this callback targets WhoIsWatching, so both the profile and main
            // outcomes of the splash land on the same screen.
            val onNavMain: () -> Unit = remember(navController) { { navController.navigate(Screen.WhoIsWatching.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            val onNavExpired: () -> Unit = remember(navController) { { navController.navigate(Screen.Expired.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            val onNavAuthError: () -> Unit = remember(navController) { { navController.navigate(Screen.AuthError.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }
            val onNavLanguageSelect: () -> Unit = remember(navController) { { navController.navigate(Screen.LanguageSelect.route) { popUpTo(Screen.Splash.route) { inclusive = true } } } }

            TvSplashScreen(
                onNavigateToLogin = onNavLogin,
                onNavigateToProfile = onNavProfile,
                onNavigateToMain = onNavMain,
                onNavigateToExpired = onNavExpired,
                onNavigateToAuthError = onNavAuthError,
                onNavigateToLanguage = onNavLanguageSelect
            )
        }

        composable(Screen.LanguageSelect.route) {
            // The factory returns a function that is called immediately with the composable's
            // receiver scope and its NavBackStackEntry. The routes below all follow the same
            // pattern.
            TvAppNavigationLanguageDestination(navController)(this, it)
        }

        composable(Screen.Expired.route) {
            TvAppNavigationExpiredDestination(navController)(this, it)
        }

        composable(Screen.AuthError.route) {
            TvAppNavigationAuthErrorDestination(navController)(this, it)
        }

        composable(Screen.Login.route) {
            TvAppNavigationLoginDestination(navController)(this, it)
        }

        composable(Screen.WhoIsWatching.route) {
            TvAppNavigationWhoIsWatchingDestination(navController)(this, it)
        }

        composable(Screen.ManageProfiles.route) {
            TvWhoIsWatchingDestination(navController)(this, it)
        }

        composable(Screen.ProfileSelection.route) {
            TvProfileSelectionDestination(navController)(this, it)
        }

        composable(Screen.Main.route) {
            TvMainDestination(navController)(this, it)
        }

        composable(Screen.Search.route) {
            // The first String argument is ignored. The movie id is turned into a string and
            // paired with the "movie" type.
            val onNavDetailsMovie: (String, Int) -> Unit = remember(navController) { { _, movieId -> navController.navigate(Screen.Details.createRoute(movieId.toString(), "movie")) } }
            val onNavDetailsSeries: (Int) -> Unit = remember(navController) { { seriesId -> navController.navigate(Screen.Details.createRoute(seriesId.toString(), "series")) } }
            val onNavPlayer: (String) -> Unit = remember(navController) { { url ->
                val encodedUrl = URLEncoder.encode(url, StandardCharsets.UTF_8.toString())
                navController.navigate(Screen.Player.createRoute(encodedUrl))
            } }
            
            TvSearchScreen(
                onMovieClicked = onNavDetailsMovie,
                onSeriesClicked = onNavDetailsSeries,
                onPlayLiveChannel = onNavPlayer
            )
        }

        composable(Screen.LiveTv.route) {
            TvLiveTvRoute(navController)(this, it)
        }

        composable(Screen.Settings.route) {
            TvSettingsRoute(navController)(this, it)
        }

        composable(Screen.ProfileEditInfo.route) {
            TvProfileEditRoute(navController)(this, it)
        }

        // This pattern receives the routes that Screen.Details.createRoute builds in the Search
        // callbacks.
        composable(Screen.Details.route) {
            TvDetailsRoute(navController)(this, it)
        }

        composable(Screen.Player.route) {
            TvAppNavigationPlayerDestination(navController)(this, it)
        }
    }
}
