/*
 * Renders the trending series row by passing the matched trending list, the set of favorite ids
 * and the playback progress map to RankedTmdbRow. Tapping an entry navigates to its details route
 * with the fixed type SERIES, and favorite toggles go straight to the injected handler, so this
 * class holds no state of its own.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TrendingTmdbSlot(
    private val posterWidth: Dp,
    private val posterHeight: Dp,
    private val navController: NavController,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val tmdbTrending: State<List<MatchedTmdbTv>>,
    private val favoriteIds: State<Set<Int>>,
    private val playbackProgress: State<Map<Int, Float>>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // All three State values are read during composition, so a change to trending, favorites
        // or progress recomposes this row; series_trending is both the row's tag argument and the
        // route's last argument.
        RankedTmdbRow(
            stringResource(R.string.trending_series),
            tmdbTrending.value,
            favoriteIds.value,
            playbackProgress.value,
            posterWidth,
            posterHeight,
            "series_trending",
            { tv: MatchedTmdbTv ->
                navController.navigate(
                    Screen.Details.createRoute(
                        tv.localId.toString(),
                        "SERIES",
                        "series_trending"
                    )
                )
            },
            { id: Int, fav: Boolean -> handleToggleFavorite(id, fav) }
        )
    }
}
