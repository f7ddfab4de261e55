package com.jalranor.powtv_mobile.tv.ui.screens.series

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class TvSeriesItemKey(
    private val items: List<PlaylistItem>,
) : (Int) -> Any? {
    // Default content type: every item shares the same (null) content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
