package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Binds one channel and the picker state into a no-argument callback for ItemClickAction.
 */
internal class ChannelToggleAction(
    private val ch: PlaylistItem,
    private val singlePick: Boolean,
    private val onLaunch: (List<PlaylistItem>) -> Unit,
    private val basket: SnapshotStateList<PlaylistItem>,
    private val maxPanes: Int,
) : () -> Unit {
    override fun invoke() = ItemClickAction(ch, singlePick, onLaunch, basket, maxPanes)()
}
