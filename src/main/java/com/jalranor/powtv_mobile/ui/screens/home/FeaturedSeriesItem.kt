/*
 * Renders the home screen's featured-series row as one lazy-list item. It passes the first 15
 * entries of an observed list of TMDB-matched series to PosterSeriesSection, along with three
 * callbacks. A poster click opens the Details route for that series. The favorite toggle goes
 * unchanged to the supplied handler, and the section's list action opens the TmdbList route; both
 * routes carry the "home_featured_series" key. The constructor captures every dependency, and
 * invoke must be called during composition inside a lazy list item.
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

internal class FeaturedSeriesItem(
    private val favoriteIds: Set<Int>,
    private val posterWidth: Dp,
    private val navController: NavController,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val tmdbFeaturedSeries: State<List<MatchedTmdbTv>>
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        with(item) {
            val featuredSeriesTitle = stringResource(R.string.featured_series)
            // Reading value during composition makes this item recompose whenever the observed
            // list changes; the local name shadows the property.
            val tmdbFeaturedSeries = tmdbFeaturedSeries.value
            
            PosterSeriesSection(
                featuredSeriesTitle,
                tmdbFeaturedSeries.take(15),
                favoriteIds,
                posterWidth,
                "home_featured_series",
                remember(navController) {
                    { tv: MatchedTmdbTv -> navigateToFeaturedSeriesDetails(navController, tv) }
                },
                remember(handleToggleFavorite) {
                    { id: Int, isFav: Boolean -> onToggleFeaturedFavorite(handleToggleFavorite, id, isFav) }
                },
                remember(navController) {
                    { navigateToFeaturedSeriesList(navController) }
                }
            )
        }
    }

    companion object {
        private fun navigateToFeaturedSeriesDetails(
            navController: NavController,
            tv: MatchedTmdbTv
        ) {
            navController.navigate(
                Screen.Details.createRoute(
                    tv.localId.toString(),
                    "SERIES",
                    "home_featured_series"
                )
            )
        }

        private fun navigateToFeaturedSeriesList(navController: NavController) {
            navController.navigate(Screen.TmdbList.createRoute("home_featured_series"))
        }

        private fun onToggleFeaturedFavorite(
            onToggleFavorite: (Int, Boolean) -> Unit,
            id: Int,
            isFav: Boolean
        ) {
            onToggleFavorite(id, isFav)
        }
    }
}
