/*
 * Renders the Trakt watchlist row through RecentMoviesSection and sends a clicked poster to the
 * details screen. Items come from traktWatchlistState.value, read while composing, so a change to
 * that state recomposes the row.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.navigation.Screen

class TraktWatchlistItem(
    private val posterWidth: Dp,
    private val navController: NavController,
    private val traktWatchlistState: State<List<PlaylistItem>>
) {
    @Composable
    fun LazyItemScope.Content() {
        val title = stringResource(R.string.trakt_my_list)
                    
        RecentMoviesSection(
            title = title,
            items = traktWatchlistState.value,
            posterWidth = posterWidth,
            onItemClick = { clicked -> openTraktWatchlistItem(navController, clicked) }
        )
    }

    companion object {
        fun openTraktWatchlistItem(navController: NavController, clicked: PlaylistItem) {
            // The details route only ever gets SERIES or MOVIE from here. For example, a LIVE item
            // with localId 12 is opened as "12", "MOVIE", "trakt_watchlist".
            val cleanType = if (clicked.streamType == StreamType.SERIES) StreamType.SERIES else StreamType.MOVIE
            navController.navigate(Screen.Details.createRoute(clicked.localId.toString(), cleanType.name, "trakt_watchlist"))
        }
    }
}
