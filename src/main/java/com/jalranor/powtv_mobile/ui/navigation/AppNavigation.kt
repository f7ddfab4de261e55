/*
 * Builds the app's navigation graph inside a shared-transition layout and maps each Screen route
 * to its composable and its enter and exit animations. It also creates one Trakt sheet view model,
 * hosts its sheet next to the NavHost, and publishes an opener through LocalTraktSheet so that any
 * screen below can ask for the sheet. Navigation starts at Splash. The language, welcome,
 * expired-license and auth-error screens send the user back to Splash and remove themselves from
 * the stack, so the splash flow picks the next destination again. The same GlobalPlayerViewModel
 * instance is passed to Main, Downloads, History and Details.
 */
package com.jalranor.powtv_mobile.ui.navigation

import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.jalranor.powtv_mobile.ui.components.TraktSheetHost
import com.jalranor.powtv_mobile.ui.components.LocalTraktSheet
import com.jalranor.powtv_mobile.ui.screens.splash.SplashScreen
import com.jalranor.powtv_mobile.ui.screens.language.LanguageScreen
import com.jalranor.powtv_mobile.ui.screens.welcome.WelcomeAuthScreen
import com.jalranor.powtv_mobile.ui.screens.login.LoginScreen
import com.jalranor.powtv_mobile.ui.screens.profile.ProfileSelectionScreen
import com.jalranor.powtv_mobile.ui.screens.profile.WhoIsWatchingScreen
import com.jalranor.powtv_mobile.ui.screens.main.MainScreen
import com.jalranor.powtv_mobile.ui.screens.settings.SettingsScreen
import com.jalranor.powtv_mobile.ui.screens.license.ExpiredLicenseScreen
import com.jalranor.powtv_mobile.ui.screens.license.AuthErrorScreen
import com.jalranor.powtv_mobile.ui.screens.settings.CategoryVisibilityScreen
import com.jalranor.powtv_mobile.ui.screens.tmdb.TmdbListScreen
import com.jalranor.powtv_mobile.ui.screens.category.CategoryGridScreen
import com.jalranor.powtv_mobile.ui.screens.settings.EditPlaylistScreen
import com.jalranor.powtv_mobile.ui.screens.settings.ProfileEditInfoScreen
import com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsScreen
import com.jalranor.powtv_mobile.ui.screens.settings.HistoryScreen
import com.jalranor.powtv_mobile.ui.screens.details.DetailsScreen
import com.jalranor.powtv_mobile.ui.utils.LocalAnimatedVisibilityScope
import com.jalranor.powtv_mobile.ui.utils.LocalSharedTransitionScope
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel

@Composable
fun AppNavigation(navController: NavHostController, playerViewModel: GlobalPlayerViewModel) {
    // Called outside any destination, so the view model is scoped to the enclosing
    // ViewModelStoreOwner rather than to a back stack entry, and one sheet state is shared across
    // all routes.
    val traktSheetVm: TraktSheetViewModel = hiltViewModel()
    // Keyed on the view model, so the lambda stays the same object across recompositions and
    // readers of LocalTraktSheet see no new value. A target is opened only when it has a localId
    // or Trakt is configured. For example, a target with a null localId while isConfigured()
    // returns false is silently ignored.
    val openTraktSheet: (TraktSheetViewModel.Target) -> Unit = remember(traktSheetVm) {
        { target -> if (target.localId != null || traktSheetVm.isConfigured()) traktSheetVm.open(target) }
    }
    // The SharedTransitionScope receiver (this) is what LocalSharedTransitionScope exposes to
    // screens for shared-element animations.
    SharedTransitionLayout {
        CompositionLocalProvider(
            LocalSharedTransitionScope provides this,
            LocalTraktSheet provides openTraktSheet
        ) {
            // Hosted once here, outside the NavHost, so a single sheet instance serves every
            // destination.
            TraktSheetHost(traktSheetVm)
            // The fade transitions are the defaults for every destination that does not pass its
            // own. Secondary screens override them with slides and Details overrides them with
            // scale transitions.
            NavHost(
                navController = navController,
                startDestination = Screen.Splash.route,
                enterTransition = fadeEnter,
                exitTransition = fadeExit,
                popEnterTransition = fadeEnter,
                popExitTransition = fadeExit
            ) {
                // The splash screen gets the controller itself and chooses where to go next.
                composable(Screen.Splash.route) {
                    SplashScreen(navController)
                }
                composable(Screen.LanguageSelect.route) {
                    LanguageScreen(
                        {
                            // Popping LanguageSelect inclusively before Splash is shown means Back
                            // cannot return to the language picker.
                            navController.navigate(Screen.Splash.route) {
                                popUpTo(Screen.LanguageSelect.route) { inclusive = true }
                            }
                        }
                    )
                }
                composable(Screen.WelcomeAuth.route) {
                    WelcomeAuthScreen(
                        {
                            // Same pattern as the language step: WelcomeAuth is removed, and
                            // Splash re-evaluates the route.
                            navController.navigate(Screen.Splash.route) {
                                popUpTo(Screen.WelcomeAuth.route) { inclusive = true }
                            }
                        }
                    )
                }
                composable(Screen.Login.route) {
                    LoginScreen(navController)
                }
                composable(Screen.ProfileSelection.route) {
                    ProfileSelectionScreen(navController)
                }
                composable(Screen.WhoIsWatching.route) {
                    // The first callback goes to Main and the second goes to ProfileSelection.
                    // Both pop WhoIsWatching inclusively, so it does not stay under either screen.
                    WhoIsWatchingScreen(
                        {
                            navController.navigate(Screen.Main.route) {
                                popUpTo(Screen.WhoIsWatching.route) { inclusive = true }
                            }
                        },
                        {
                            navController.navigate(Screen.ProfileSelection.route) {
                                popUpTo(Screen.WhoIsWatching.route) { inclusive = true }
                            }
                        }
                    )
                }
                composable(Screen.ManageProfiles.route) {
                    // Reuses WhoIsWatchingScreen with four arguments. Two callbacks just pop back.
                    // The ProfileSelection callback pushes without popping, so Back from
                    // ProfileSelection returns here.
                    WhoIsWatchingScreen(
                        { navController.popBackStack() },
                        { navController.navigate(Screen.ProfileSelection.route) },
                        { navController.popBackStack() },
                        true
                    )
                }
                composable(Screen.Main.route) {
                    CompositionLocalProvider(LocalAnimatedVisibilityScope provides this@composable) {
                        MainScreen(navController, playerViewModel)
                    }
                }
                // Settings and the other secondary screens below use horizontal slide transitions
                // for push and pop in place of the default fade.
                composable(
                    Screen.Settings.route,
                    enterTransition = slideEnter,
                    exitTransition = slideExit,
                    popEnterTransition = slidePopEnter,
                    popExitTransition = slidePopExit
                ) {
                    SettingsScreen(navController)
                }
                composable(Screen.Expired.route) {
                    // Leaving the expired-license screen pops it inclusively and restarts at
                    // Splash, which checks the license state again.
                    ExpiredLicenseScreen(
                        {
                            navController.navigate(Screen.Splash.route) {
                                popUpTo(Screen.Expired.route) { inclusive = true }
                            }
                        }
                    )
                }
                composable(Screen.AuthError.route) {
                    // Handled the same way as the expired screen: AuthError is dropped from the
                    // stack before Splash runs.
                    AuthErrorScreen(
                        {
                            navController.navigate(Screen.Splash.route) {
                                popUpTo(Screen.AuthError.route) { inclusive = true }
                            }
                        }
                    )
                }
                composable(
                    Screen.CategoryVisibility.route,
                    enterTransition = slideEnter,
                    exitTransition = slideExit,
                    popEnterTransition = slidePopEnter,
                    popExitTransition = slidePopExit
                ) {
                    // Only the controller is passed, so this screen uses it for its own back
                    // navigation.
                    CategoryVisibilityScreen(navController)
                }
                composable(
                    Screen.TmdbList.route,
                    enterTransition = slideEnter,
                    exitTransition = slideExit,
                    popEnterTransition = slidePopEnter,
                    popExitTransition = slidePopExit
                ) {
                    TmdbListScreen(navController)
                }
                composable(
                    Screen.CategoryGrid.route,
                    enterTransition = slideEnter,
                    exitTransition = slideExit,
                    popEnterTransition = slidePopEnter,
                    popExitTransition = slidePopExit
                ) {
                    CategoryGridScreen(navController)
                }
                composable(
                    Screen.EditPlaylist.route,
                    enterTransition = slideEnter,
                    exitTransition = slideExit,
                    popEnterTransition = slidePopEnter,
                    popExitTransition = slidePopExit
                ) { backStackEntry ->
                    val id = backStackEntry.arguments?.getString("id") ?: ""
                    // The id comes from the back stack entry's "id" argument. If there are no
                    // arguments or no "id" key, an empty string is passed instead of null.
                    EditPlaylistScreen(navController, id)
                }
                composable(
                    Screen.ProfileEditInfo.route,
                    enterTransition = slideEnter,
                    exitTransition = slideExit,
                    popEnterTransition = slidePopEnter,
                    popExitTransition = slidePopExit
                ) { backStackEntry ->
                    val id = backStackEntry.arguments?.getString("id") ?: ""
                    // Reads its id the same way as EditPlaylist, with the same empty-string
                    // fallback.
                    ProfileEditInfoScreen(navController, id)
                }
                // Receives the shared player view model, so anything it plays goes through the
                // same player as the other screens.
                composable(
                    Screen.Downloads.route,
                    enterTransition = slideEnter,
                    exitTransition = slideExit,
                    popEnterTransition = slidePopEnter,
                    popExitTransition = slidePopExit
                ) { DownloadsScreen(navController, playerViewModel = playerViewModel) }
                // History also takes the shared player view model, here as a positional argument.
                composable(
                    Screen.History.route,
                    enterTransition = slideEnter,
                    exitTransition = slideExit,
                    popEnterTransition = slidePopEnter,
                    popExitTransition = slidePopExit
                ) { HistoryScreen(navController, playerViewModel) }
                // Details uses scale transitions in both directions instead of the slide or fade
                // used elsewhere.
                composable(
                    Screen.Details.route,
                    enterTransition = scaleEnter,
                    exitTransition = scaleExit,
                    popEnterTransition = scalePopEnter,
                    popExitTransition = scalePopExit
                ) { 
                    CompositionLocalProvider(LocalAnimatedVisibilityScope provides this@composable) {
                        DetailsScreen(navController, playerViewModel = playerViewModel) 
                    }
                }
            }
        }
    }
}
