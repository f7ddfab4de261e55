/*
 * Shows the multiview channel list as a lazy column, or a dim placeholder while the list is empty.
 * Each row is keyed by localId and drawn by ItemContent, which reads and edits the same basket
 * passed down here.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.data.model.PlaylistItem

@Composable
internal fun ChannelListContent(
    singlePick: Boolean,
    onLaunch: (List<PlaylistItem>) -> Unit,
    maxPanes: Int,
    channels: State<List<PlaylistItem>>,
    basket: SnapshotStateList<PlaylistItem>,
) {
    // Reading channels.value here subscribes this composable, so the placeholder is replaced once
    // channels arrive.
    if (channels.value.isEmpty()) {
        Text(
            "…",
            modifier = Modifier.padding(8.dp),
            color = Color.White.copy(alpha = 0.4f)
        )
    } else {
        val listState = rememberLazyListState()
        LazyColumn(
            state = listState,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The list is read once, so count, key and content all index the same list.
            val channelList = channels.value
            items(
                count = channelList.size,
                key = ItemKeyLambda({ _, ch -> ch.localId }, channelList),
                contentType = ItemContentTypeLambda(channelList)
            ) { index ->
                ItemContent(
                    items = channelList,
                    index = index,
                    basket = basket,
                    singlePick = singlePick,
                    onLaunch = onLaunch,
                    maxPanes = maxPanes
                )
            }
        }
    }
}
