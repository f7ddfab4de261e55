/*
 * Maps a list index to the content type that contentType returns for the channel at that index in
 * items.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class LiveChannelsItems102ContentType(
    private val contentType: Function1<PlaylistItem, Any?>,
    private val items: List<PlaylistItem>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
