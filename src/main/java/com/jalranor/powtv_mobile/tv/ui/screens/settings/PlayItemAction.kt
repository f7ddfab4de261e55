/*
 * When invoked, passes the held item's stream URL, local id and stream type to onPlay, acting as a
 * no-argument click handler.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType

internal class PlayItemAction(
    private val onPlay: (url: String, localId: Int, streamType: StreamType) -> Unit,
    private val item: PlaylistItem,
) : () -> Unit {
    override fun invoke() {
        onPlay(item.streamUrl, item.localId, item.streamType)
    }
}
