/*
 * Renders the home screen's favorites row and routes its card actions. It first drops items whose
 * stream type is switched off by the show flags. The filtered list is remembered against the
 * favorites and active-profile state values and is recomputed when either changes. A card click
 * opens the details route for the item's own stream type under the "home_favorites" scope. The
 * favorite toggle always calls the injected handler with the item's localId and false.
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
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.navigation.Screen

class FavoritesItem(
    private val cardWidth: Dp,
    private val navController: NavController,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val favoritesState: State<List<PlaylistItem>>,
    private val activeProfileState: State<Profile?>,
    private val showVod: Boolean,
    private val showSeries: Boolean,
    private val showLive: Boolean
) {
    @Composable
    fun LazyItemScope.Content() {
        // Keep only favorites whose stream type is enabled
        val filteredFavorites = remember(favoritesState.value, activeProfileState.value) {
            favoritesState.value.filter { item ->
                when (item.streamType) {
                    StreamType.MOVIE -> showVod
                    StreamType.SERIES -> showSeries
                    StreamType.LIVE -> showLive
                }
            }
        }

        val title = stringResource(R.string.favorites)
        
        FavoritesSection(
            title = title,
            items = filteredFavorites,
            cardWidth = cardWidth,
            screenScope = "home_favorites",
            onItemClick = { clicked -> openFavoriteItem(navController, clicked) }, 
            onToggleFavorite = { item -> toggleFavoriteItem(handleToggleFavorite, item) }
        )
    }

    companion object {
        fun toggleFavoriteItem(handleToggleFavorite: (Int, Boolean) -> Unit, item: PlaylistItem) {
            // The Boolean is fixed to false and never depends on the item's current favorite
            // state.
            handleToggleFavorite.invoke(item.localId, false)
        }

        fun openFavoriteItem(navController: NavController, item: PlaylistItem) {
            navController.navigate(Screen.Details.createRoute(item.localId.toString(), item.streamType.name, "home_favorites"))
        }
    }
}
