package com.jalranor.powtv_mobile.tv.ui.screens.search

import com.jalranor.powtv_mobile.data.model.PlaylistItem


/**
 * Content type of a search result grid item; always null.
 */
internal class ResultContentType(
    private val items: List<PlaylistItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range index; every item shares the null content
        // type.
        items[index]
        return null
    }
}
