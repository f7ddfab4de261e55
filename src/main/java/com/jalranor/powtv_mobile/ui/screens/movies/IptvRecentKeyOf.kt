/*
 * Maps a list index to its item's key through key; out-of-range indices throw.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class IptvRecentKeyOf(
    private val key: (PlaylistItem) -> Any,
    private val items: List<PlaylistItem>,
) : (Int) -> Any {
    override operator fun invoke(i: Int): Any = key(items[i])
}
