/*
 * Click callback that hands its captured item to onItemClick, so each card gets a handler fixed to
 * one item.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class IptvRecentItemAction(
    private val onItemClick: (PlaylistItem) -> Unit,
    private val item: PlaylistItem,
) : () -> Unit {
    override operator fun invoke() {
        onItemClick(item)
    }
}
