/*
 * Gives the key for the channel at an index by calling key on items there, and an index out of
 * range throws.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class LiveChannelsItems102Key(
    private val key: Function1<PlaylistItem, Any>,
    private val items: List<PlaylistItem>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
