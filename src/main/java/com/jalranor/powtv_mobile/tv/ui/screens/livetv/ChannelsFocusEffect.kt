/*
 * Repeatedly requests focus on the channel list until the channelsFocused flag confirms it, then
 * clears the pending flag whether or not focus arrived.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.delay

internal suspend fun channelsFocusEffect(
    displayedChannels: List<PlaylistItem>,
    pendingChannelsFocus: MutableState<Boolean>,
    channelsFocused: MutableState<Boolean>,
    channelsFocusRequester: FocusRequester,
) {
    if (!pendingChannelsFocus.value) return
    if (displayedChannels.isEmpty()) return
    
    delay(80)
    // There are at most 45 attempts spaced 60 ms apart, so it gives up after about 2.8 s.
    repeat(45) {
        if (channelsFocused.value) {
            pendingChannelsFocus.value = false
            return
        }
        runCatching { channelsFocusRequester.requestFocus() }
        delay(60)
    }
    pendingChannelsFocus.value = false
}
