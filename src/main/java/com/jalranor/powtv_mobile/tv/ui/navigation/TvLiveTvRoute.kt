/*
 * Hands the TV live channel screen's chosen stream to the player. The URL is UTF-8 form-encoded so
 * it survives as one route argument, and then Screen.Player is pushed.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.tv.ui.screens.livetv.TvLiveTvScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class TvLiveTvRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Only the URL is passed, so every other player argument takes createRoute's defaults.
        TvLiveTvScreen(
            onPlayerOpen = { streamUrl ->
                val encodedUrl =
                    URLEncoder.encode(streamUrl, StandardCharsets.UTF_8.toString())
                navController.navigate(
                    Screen.Player.createRoute(encodedUrl)
                )
            }
        )
    }
}
