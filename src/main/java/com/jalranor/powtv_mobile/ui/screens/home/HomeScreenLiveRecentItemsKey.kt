/*
 * Turns a per-item key function into an index-based one by reading items[index]; an index outside
 * items throws.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class HomeScreenLiveRecentItemsKey(
    private val key: (PlaylistItem) -> Any,
    private val items: List<PlaylistItem>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
