/*
 * Draws one channel row of a lazy list. It looks the channel up by index, gets its current
 * programme from the view model, and passes both to ChannelListRow with four callbacks bound to
 * that channel. The favourite, click and long-press callbacks go to the handlers passed in, while
 * the personal-list toggle goes straight to the view model.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

class LiveChannelsItems102Content(
    private val items: List<PlaylistItem>,
    private val onFavoriteClick: Function1<PlaylistItem, Unit>,
    private val viewModel: LiveTvViewModel,
    private val onChannelClick: Function1<PlaylistItem, Unit>,
    private val onChannelLongPress: Function1<PlaylistItem, Unit>,
    private val epgData: State<Map<String, List<EpgProgram>>?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // Reading epgData here ties this item to EPG updates, and the value is used only as a
        // remember key.
        val epg = epgData.value
        // Recomputed whenever the channel or the EPG data changes
        val currentProgram = remember(channel, epg) {
            viewModel.getCurrentProgram(channel.id ?: "", channel.name)
        }
        ChannelListRow(
            channel,
            currentProgram,
            {
                onFavoriteClick(channel)
            },
            {
                viewModel.togglePersonalList(channel)
            },
            {
                onChannelClick(channel)
            },
            {
                onChannelLongPress(channel)
            }
        )
    }
}
