/*
 * Renders the home hero banner as a lazy-list item and links its callbacks to navigation, the view
 * model and the shared profile-sheet flag. Each state holder's value is read during composition,
 * so HomeHero redraws when the logos, TMDB loading status or error change. Tapping a matched movie
 * or series opens the details route with origin home_hero. The profile button sets
 * showProfileSheetState to true for whichever screen owns that state. Requests for series logos
 * are passed to HomeViewModel.loadSeriesLogo.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

/**
 * Holds State objects rather than plain values, so a single instance built by the screen always
 * shows the latest values each time it is invoked.
 */
internal class HeroSectionItem(
    private val heroItems: List<Any>,
    private val sourceHasContent: Boolean,
    private val heroHeight: Float,
    private val navController: NavController,
    private val viewModel: HomeViewModel,
    private val movieLogosState: State<Map<Int, String?>>,
    private val seriesLogosState: State<Map<Int, String?>>,
    private val tmdbLoadingState: State<Boolean>,
    private val tmdbErrorState: State<String?>,
    private val showProfileSheetState: MutableState<Boolean>,
    private val activeUserProfileState: State<UserProfile?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // sourceHasContent is passed as tmdbEnabled. heroHeight is a raw Float that becomes dp
        // only here, so a value of 420f gives a 420.dp hero.
        HomeHero(
            items = heroItems,
            movieLogos = movieLogosState.value,
            seriesLogos = seriesLogosState.value,
            tmdbLoading = tmdbLoadingState.value,
            tmdbEnabled = sourceHasContent,
            tmdbError = tmdbErrorState.value,
            heroHeight = heroHeight.dp,
            onShowProfileSheet = { showProfileSheetState.value = true },
            activeUserProfile = activeUserProfileState.value,
            onMovieClick = { openMovieDetails(navController, it) },
            onSeriesClick = { openSeriesDetails(navController, it) },
            onRequestSeriesLogo = { viewModel.loadSeriesLogo(it) }
        )
    }

    /**
     * Sends the movie's localId as a string in the route id, with type MOVIE and origin home_hero.
     * The details screen then gets the local item, not the TMDB match.
     */
    private fun openMovieDetails(navController: NavController, item: MatchedTmdbMovie) {
        navController.navigate(
            Screen.Details.createRoute(
                id = item.localId.toString(),
                type = "MOVIE",
                origin = "home_hero"
            )
        )
    }

    /**
     * Works like openMovieDetails, but sends type SERIES, so the same details route can tell the
     * two kinds of item apart.
     */
    private fun openSeriesDetails(navController: NavController, item: MatchedTmdbTv) {
        navController.navigate(
            Screen.Details.createRoute(
                id = item.localId.toString(),
                type = "SERIES",
                origin = "home_hero"
            )
        )
    }
}
