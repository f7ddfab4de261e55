/*
 * Turns the player route's string arguments into typed inputs for the TV player screen, and
 * handles going back and switching to another item without leaving the player.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.ui.screens.player.TvPlayerScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal class TvAppNavigationPlayerDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val url = backStackEntry.arguments?.getString("url") ?: ""
        // toIntOrNull gives null when id is absent or not numeric: "12" gives 12, "abc" gives
        // null; episodeId is parsed the same way.
        val id = backStackEntry.arguments?.getString("id")?.toIntOrNull()
        val seriesId = backStackEntry.arguments?.getString("seriesId")
        val episodeId = backStackEntry.arguments?.getString("episodeId")?.toIntOrNull()
        // For the next item, the stream URL is UTF-8 encoded for the route, the current id is
        // reused (0 if null) and the item's own id becomes the episode id.
        TvPlayerScreen(
            streamUrl = url,
            channelId = id,
            seriesId = seriesId,
            currentEpisodeId = episodeId,
            onBackClick = { navController.popBackStack() },
            onChannelClick = { next: PlaylistItem ->
                val encodedUrl =
                    URLEncoder.encode(next.streamUrl, StandardCharsets.UTF_8.toString())
                val nextId = next.id?.toIntOrNull()
                // Replace the current player entry with the next item
                navController.navigate(Screen.Player.createRoute(encodedUrl, id ?: 0, seriesId, nextId)) {
                    popUpTo(Screen.Player.route) { inclusive = true }
                }
            },
        )
    }
}
