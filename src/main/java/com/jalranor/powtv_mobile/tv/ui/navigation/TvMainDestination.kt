/*
 * Connects the TV main screen to the navigation graph: invoke builds one navigation callback per
 * user action and hands them all to TvMainScreen. Each callback only calls navController.navigate
 * with a route from Screen. Player routes URL-encode the stream address first, and detail routes
 * turn numeric ids into strings tagged with a content type.
 */
package com.jalranor.powtv_mobile.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalranor.powtv_mobile.tv.ui.screens.main.TvMainScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal class TvMainDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each callback is remembered with navController as its key, so recompositions pass the
        // same lambda instances to TvMainScreen. A different controller produces new lambdas.
        val onNavigateToProfileSelection = remember(navController) {
            { navController.navigate(Screen.ProfileSelection.route) }
        }
        val onNavigateToProfileEdit = remember(navController) {
            { navController.navigate(Screen.ProfileEditInfo.createRoute("active")) }
        }
        val onNavigateToManageProfiles = remember(navController) {
            { navController.navigate(Screen.ManageProfiles.route) }
        }
        val onNavigateToPlayer = remember(navController) {
            { streamUrl: String ->
                val encodedUrl = URLEncoder.encode(streamUrl, StandardCharsets.UTF_8.toString())
                navController.navigate(Screen.Player.createRoute(encodedUrl))
            }
        }
        val onNavigateToStreamPlayer = remember(navController) {
            { streamUrl: String, streamId: Int ->
                val encodedUrl = URLEncoder.encode(streamUrl, StandardCharsets.UTF_8.toString())
                navController.navigate(Screen.Player.createRoute(encodedUrl, streamId))
            }
        }
        // This uses the same encoding as the player callbacks above; the series route also carries
        // the series id and episode index next to the stream id.
        val onNavigateToSeriesPlayer = remember(navController) {
            { streamUrl: String, streamId: Int, seriesId: String, episodeIndex: Int ->
                val encodedUrl = URLEncoder.encode(streamUrl, StandardCharsets.UTF_8.toString())
                navController.navigate(Screen.Player.createRoute(encodedUrl, streamId, seriesId, episodeIndex))
            }
        }
        // Movies and series share one Details route and differ only by the "movie" or "series"
        // type string; the numeric id is passed as text.
        val onNavigateToMovieDetails = remember(navController) {
            { vodId: Int -> navController.navigate(Screen.Details.createRoute(vodId.toString(), "movie")) }
        }
        val onNavigateToSeriesDetail = remember(navController) {
            { seriesId: Int -> navController.navigate(Screen.Details.createRoute(seriesId.toString(), "series")) }
        }
        TvMainScreen(
            onLogout = onNavigateToProfileSelection,
            onNavigateToEditProfile = onNavigateToProfileEdit,
            onManageProfiles = onNavigateToManageProfiles,
            onPlayChannel = onNavigateToPlayer,
            onPlayMovie = onNavigateToStreamPlayer,
            onPlaySeries = onNavigateToSeriesPlayer,
            onOpenMovie = onNavigateToMovieDetails,
            onOpenSeries = onNavigateToSeriesDetail
        )
    }
}
