package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Point quickListFocusTargetIndex at the currently playing channel (or the
 * first channel if it isn't in the list). No-op if the target is already set
 * or the displayed list is empty.
 */
internal fun syncQuickListFocus(
    displayedChannels: List<PlaylistItem>,
    quickListFocusTargetIndex: MutableState<Int>,
    playingChannel: MutableState<PlaylistItem?>,
) {
    // Any non-negative value means a target was already chosen, so a later sync never overrides
    // it; only a negative value counts as unset.
    if (quickListFocusTargetIndex.value >= 0) return
    if (displayedChannels.isEmpty()) return
    val idx = displayedChannels.indexOfFirst { it.id == playingChannel.value?.id }
    // indexOfFirst gives -1 when no row matches the playing channel's id, which falls back to the
    // first row.
    quickListFocusTargetIndex.value = idx.takeIf { it >= 0 } ?: 0
}
