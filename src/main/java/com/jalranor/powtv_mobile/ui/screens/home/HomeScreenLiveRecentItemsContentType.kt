/*
 * Turns a per-item content-type function into an index-based one; an index outside items throws
 * IndexOutOfBoundsException.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class HomeScreenLiveRecentItemsContentType(private val contentType: (PlaylistItem) -> Any?, private val items: List<PlaylistItem>) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
