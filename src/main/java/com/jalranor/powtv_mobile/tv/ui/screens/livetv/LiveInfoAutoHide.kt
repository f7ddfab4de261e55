/*
 * Shows the live info overlay for 4.5 seconds, but only while a channel plays, the overlay mode is
 * Hidden and no URL override is set; otherwise it hides the overlay at once.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.delay

internal suspend fun autoHideLiveInfo(
    playingChannel: MutableState<PlaylistItem?>,
    overlayMode: MutableState<LiveOverlayMode>,
    playingUrlOverride: MutableState<String?>,
    showLiveInfo: MutableState<Boolean>
) {
    if (playingChannel.value == null ||
        overlayMode.value != LiveOverlayMode.Hidden ||
        playingUrlOverride.value != null
    ) {
        showLiveInfo.value = false
        return
    }

    showLiveInfo.value = true
    delay(4500L)
    showLiveInfo.value = false
}
