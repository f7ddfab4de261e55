/*
 * Requests another page from the view model when an emitted scroll index nears the end of the
 * loaded channels.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.State
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreChannelsCollector(
    private val viewModel: LiveTvViewModel,
    private val channels: State<List<PlaylistItem>>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // For example, with 100 channels, an index of 75 or more triggers loading.
        if (channels.value.isNotEmpty() && value >= channels.value.size - 25) {
            viewModel.loadMoreChannels()
        }
    }
}
