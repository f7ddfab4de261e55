/*
 * Sends every action of the TV settings screen through one NavHostController. Logout and the
 * profile actions push fixed routes, and played items are dispatched by stream type. Direct movie
 * playback goes to the player with localId -1 in place of a stream id.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.ui.screens.settings.TvSettingsScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class TvSettingsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        TvSettingsScreen(
            onLogout = { navController.navigate(Screen.ProfileSelection.route) },
            onNavigateToEditProfile = { navController.navigate(Screen.ProfileEditInfo.createRoute("active")) },
            onManageProfiles = { navController.navigate(Screen.ManageProfiles.route) },
            onPlayStream = { streamUrl, streamId, type ->
                when (type) {
                    // Only LIVE plays immediately, and its URL is encoded so it stays one route
                    // argument; any type outside these three hits the empty else and does nothing.
                    StreamType.LIVE -> {
                        val encodedUrl =
                            URLEncoder.encode(streamUrl, StandardCharsets.UTF_8.toString())
                        navController.navigate(Screen.Player.createRoute(encodedUrl))
                    }
                    // Movies and series open their details page by id instead of playing, e.g. id
                    // 7 of a series becomes createRoute("7", "series").
                    StreamType.MOVIE -> {
                        navController.navigate(Screen.Details.createRoute(streamId.toString(), "movie"))
                    }
                    StreamType.SERIES -> {
                        navController.navigate(Screen.Details.createRoute(streamId.toString(), "series"))
                    }
                    else -> {}
                }
            },
            onPlayMovieDirect = { url ->
                val encodedUrl =
                    URLEncoder.encode(url, StandardCharsets.UTF_8.toString())
                navController.navigate(Screen.Player.createRoute(url = encodedUrl, localId = -1))
            }
        )
    }
}
