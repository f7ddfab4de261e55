/*
 * Watches how far the quick list and the channel list are scrolled and hands the deepest
 * last-visible index to LoadMoreChannelsCollector, which asks the view model for more channels.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal suspend fun scrollLoadMoreEffect(
    favoritesSelected: MutableState<Boolean>,
    quickListState: LazyListState,
    channelsListState: LazyListState,
    viewModel: LiveTvViewModel,
    channels: State<List<PlaylistItem>>,
) {
    // Favorites are checked once on entry, and if they are selected no collection starts.
    if (favoritesSelected.value) return
    snapshotFlow {
        maxOf(
            quickListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0,
            channelsListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0,
        )
    }.collect(LoadMoreChannelsCollector(viewModel, channels))
}
