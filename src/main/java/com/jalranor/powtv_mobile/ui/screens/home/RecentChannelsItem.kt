/*
 * Renders the row of recently added live channels from the current list in recentChannelsState. A
 * tapped channel plays straight away through the global player, with no navigation.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

internal class RecentChannelsItem(
    private val cardWidth: Float,
    private val playerViewModel: GlobalPlayerViewModel,
    private val recentChannelsState: State<List<PlaylistItem>>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // On a click, the channel's streamUrl and localId go to GlobalPlayerViewModel.play, so
        // playback starts wherever that shared player is shown.
        LiveRecentSection(
            title = stringResource(R.string.recently_added_channels),
            items = recentChannelsState.value,
            cardWidth = cardWidth.dp,
            onChannelClick = { playerViewModel.play(it.streamUrl, it.localId) }
        )
    }
}
