/*
 * Connects the TV details screen to the app's navigation graph. The screen raises play and
 * open-details callbacks, and each callback turns its arguments into a route string and pushes it
 * on the shared NavHostController. Playback goes to Screen.Player, while a related title pushes
 * another Screen.Details entry on top of the current one, so Back returns to the previous details
 * page.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.ui.screens.details.TvDetailsScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Holds only the NavHostController and no state of its own, so each composition of the destination
 * rebuilds the same callbacks from it.
 */
class TvDetailsRoute(
    private val navController: NavHostController
) {
    /**
     * scope and backStackEntry are accepted to fit the destination signature but are not read
     * here.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Every player URL is form-encoded first so slashes, colons and query marks stay inside
        // one route argument. Episode playback also carries the series id and episode id.
        TvDetailsScreen(
            onPlayerOpen = { streamUrl, streamId ->
                val encodedUrl =
                    URLEncoder.encode(streamUrl, StandardCharsets.UTF_8.toString())
                navController.navigate(
                    Screen.Player.createRoute(url = encodedUrl, localId = streamId)
                )
            },
            onUrlPlay = { url, streamId, seriesId, episodeId ->
                val encodedUrl =
                    URLEncoder.encode(url, StandardCharsets.UTF_8.toString())
                navController.navigate(
                    Screen.Player.createRoute(
                        url = encodedUrl,
                        localId = streamId,
                        seriesId = seriesId,
                        episodeId = episodeId
                    )
                )
            },
            onDetailsOpen = { streamId, streamType ->
                val type = when (streamType) {
                    // Only SERIES maps to "series"; every other type falls through to "movie", so
                    // a LIVE item with id 42 would produce createRoute("42", "movie").
                    StreamType.SERIES -> "series"
                    else -> "movie"
                }
                navController.navigate(
                    Screen.Details.createRoute(id = streamId.toString(), type = type)
                )
            }
        )
    }
}
