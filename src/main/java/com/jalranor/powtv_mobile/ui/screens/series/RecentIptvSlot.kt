/*
 * Renders the recently played IPTV series row by passing the current recent list and the playback
 * progress map to IptvRecentRow, which is shared with the movies screen. Tapping an item navigates
 * to a details route built from its local id and its stream type name.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.movies.IptvRecentRow

internal class RecentIptvSlot(
    private val posterWidth: Dp,
    private val posterHeight: Dp,
    private val navController: NavController,
    private val recentIptv: State<List<PlaylistItem>>,
    private val playbackProgress: State<Map<Int, Float>>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Both State values are read here during composition, so a change to either the recent
        // list or the progress map recomposes this row.
        IptvRecentRow(
            stringResource(R.string.recent_series),
            recentIptv.value,
            playbackProgress.value,
            posterWidth,
            posterHeight,
            "series_recent_iptv",
            { item: PlaylistItem ->
                navController.navigate(
                    Screen.Details.createRoute(
                        item.localId.toString(),
                        item.streamType.name,
                        "series_recent_iptv"
                    )
                )
            }
        )
    }
}
