/*
 * Renders one row of the quick channel list as a TV button and edits the caller-owned playback and
 * overlay state when it is clicked. Clicking the row that is already playing only opens or closes
 * the overlay, while clicking any other row makes it the playing channel and resets the overlay
 * state. Colours mark the current row, only the row at quickListFocusTargetIndex gets the focus
 * requester, and key presses first pass through a QuickListEdgeKeyFilter built from the row index
 * and the displayed list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import com.jalranor.powtv_mobile.data.model.PlaylistItem

@Composable
internal fun QuickListItem(
    item: PlaylistItem,
    idx: Int,
    focusRequester: FocusRequester,
    displayedChannels: List<PlaylistItem>,
    playingChannel: MutableState<PlaylistItem?>,
    quickListFocusTargetIndex: MutableState<Int>,
    playingUrlOverride: MutableState<String?>,
    overlayMode: MutableState<LiveOverlayMode>,
    showGuide: MutableState<Boolean>,
    groupedMode: MutableState<Boolean>,
    qualityPickerForChannel: MutableState<PlaylistItem?>,
    playingVariant: MutableState<PlaylistItem?>,
) {
    // Rows match by id, not by object identity, so a different instance with the same id still
    // counts as current for the colours and the content.
    val isCurrent = playingChannel.value?.id == item.id
    Button(
        // Remembered per item only, so the current channel is read from state on each click.
        onClick = remember(item) {
            {
                if (playingChannel.value?.id == item.id) {
                    playingUrlOverride.value = null
                    // Clicking the playing row drops any URL override, then flips the overlay:
                    // Hidden becomes Channels, and any other mode becomes Hidden.
                    overlayMode.value = when (overlayMode.value) {
                        LiveOverlayMode.Hidden -> LiveOverlayMode.Channels
                        else -> LiveOverlayMode.Hidden
                    }
                    // When the channel list opens, the guide, grouped view and quality picker are
                    // closed so the list is shown on its own.
                    if (overlayMode.value == LiveOverlayMode.Channels) {
                        showGuide.value = false
                        groupedMode.value = false
                        qualityPickerForChannel.value = null
                    }
                } else {
                    // Switching channels clears the URL override and the chosen variant so neither
                    // carries over to the new channel, and hides every overlay.
                    playingChannel.value = item
                    playingUrlOverride.value = null
                    playingVariant.value = null
                    showGuide.value = false
                    groupedMode.value = false
                    overlayMode.value = LiveOverlayMode.Hidden
                    qualityPickerForChannel.value = null
                }
            }
        },
        shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
        colors = ButtonDefaults.colors(
            containerColor = if (isCurrent)
                MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
            else
                Color.Transparent,
            contentColor = if (isCurrent)
                MaterialTheme.colorScheme.primary
            else
                Color.White,
            focusedContainerColor = MaterialTheme.colorScheme.primary,
            focusedContentColor = MaterialTheme.colorScheme.onPrimary,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .then(if (idx == quickListFocusTargetIndex.value) Modifier.focusRequester(focusRequester) else Modifier)
            .onPreviewKeyEvent(remember(idx, displayedChannels) {
                // The filter is keyed on idx and displayedChannels, so it is rebuilt whenever the
                // row moves or the list changes.
                QuickListEdgeKeyFilter(idx, displayedChannels)
            }),
    ) {
        // isCurrent is passed down so the row content can mark the playing channel.
        ChannelButtonContent(item, isCurrent)
    }
}
