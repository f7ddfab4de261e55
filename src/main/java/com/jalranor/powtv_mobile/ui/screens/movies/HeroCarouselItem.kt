/*
 * Places the hero carousel in one grid cell and wires its two actions, opening settings and
 * opening a movie's details. movieLogos is a SnapshotStateMap, so logos added after the first
 * frame recompose whatever reads them. heroList is a plain constructor value, so a different list
 * appears only through a new instance of this class.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Dp

import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.navigation.Screen

import androidx.navigation.NavController

/** Grid item showing the hero carousel at the top of the movies screen. */
internal class HeroCarouselItem(
    private val heroList: List<MatchedTmdbMovie>,
    private val movieLogos: SnapshotStateMap<Int, String?>,
    private val heroHeight: Dp,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
    ) {
        // Both handlers are remembered per navController only, so they survive recompositions that
        // leave it unchanged.
        HeroCarouselSection(
            heroList = heroList,
            movieLogos = movieLogos,
            heroHeight = heroHeight,
            onSettingsClick = remember(navController) {
                {
                    // The route comes from Screen.Settings.route and takes no arguments.
                    navController.navigate(Screen.Settings.route)
                }
            },
            onMovieClick = remember(navController) {
                { h: MatchedTmdbMovie ->
                    navController.navigate(
                        Screen.Details.createRoute(h.localId.toString(), "MOVIE", "movie_hero")
                    )
                }
            },
        )
    }
}
