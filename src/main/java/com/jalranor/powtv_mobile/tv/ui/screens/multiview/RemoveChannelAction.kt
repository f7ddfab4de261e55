/*
 * Removes the basket entry at a fixed captured position when invoked. An index beyond the basket's
 * current size makes removeAt throw.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class RemoveChannelAction(
    private val basket: SnapshotStateList<PlaylistItem>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        basket.removeAt(index)
    }
}
