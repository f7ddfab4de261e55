/*
 * Click action that routes a result item to the playback callback for its stream type.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.search

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType

/**
 * Result card click action — dispatches playback for MOVIE / SERIES / LIVE.
 */
class PlayItemAction(
    private val item: PlaylistItem,
    private val onPlayMovie: (String, Int) -> Unit,
    private val onPlaySeries: (Int) -> Unit,
    private val onPlayChannel: (String) -> Unit,
) : () -> Unit {
    /**
     * Movies get the stream URL and local id, series only the id, and live channels only the URL;
     * a new StreamType value needs a branch here because this when is an expression.
     */
    override fun invoke() = when (item.streamType) {
        StreamType.MOVIE -> onPlayMovie(item.streamUrl, item.localId)
        StreamType.SERIES -> onPlaySeries(item.localId)
        StreamType.LIVE -> onPlayChannel(item.streamUrl)
    }
}
