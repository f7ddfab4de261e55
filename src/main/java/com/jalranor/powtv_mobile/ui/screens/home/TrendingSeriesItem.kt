/*
 * Renders the home screen's trending-series row as one lazy-list item. It passes up to 15
 * TMDB-matched series from an observed list to PosterSeriesSection, along with poster-click,
 * favorite-toggle and see-all callbacks. Poster clicks open the Details route as a SERIES with the
 * "home_ranked_series" key. Favorite toggles go straight to the supplied handler, and the see-all
 * action opens TmdbList with "home_trending_series".
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

internal class TrendingSeriesItem(
    private val favoriteIds: Set<Int>,
    private val posterWidth: Dp,
    private val navController: NavController,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val tmdbTrendingSeries: State<List<MatchedTmdbTv>>
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        with(item) {
            val trendingSeriesTitle = stringResource(R.string.trending_series)
            // Reading the State here subscribes this item to recomposition whenever the trending
            // list changes.
            val tmdbTrendingSeries = tmdbTrendingSeries.value

            PosterSeriesSection(
                trendingSeriesTitle,
                tmdbTrendingSeries.take(15),
                favoriteIds,
                posterWidth,
                "home_ranked_series",
                remember(navController) {
                    { tv: MatchedTmdbTv -> navigateToTrendingSeriesDetails(navController, tv) }
                },
                remember(handleToggleFavorite) {
                    { id: Int, isFav: Boolean -> onToggleTrendingFavorite(handleToggleFavorite, id, isFav) }
                },
                remember(navController) {
                    { navigateToTrendingSeriesList(navController) }
                }
            )
        }
    }

    companion object {
        private fun navigateToTrendingSeriesDetails(
            navController: NavController,
            tv: MatchedTmdbTv
        ) {
            navController.navigate(
                Screen.Details.createRoute(
                    tv.localId.toString(),
                    "SERIES",
                    "home_ranked_series"
                )
            )
        }

        private fun onToggleTrendingFavorite(
            onToggleFavorite: (Int, Boolean) -> Unit,
            id: Int,
            isFav: Boolean
        ) {
            onToggleFavorite(id, isFav)
        }

        private fun navigateToTrendingSeriesList(navController: NavController) {
            navController.navigate(Screen.TmdbList.createRoute("home_trending_series"))
        }
    }
}
