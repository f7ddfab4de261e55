package com.jalranor.powtv_mobile.tv.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlin.jvm.internal.Lambda

class TvMoviesGridKey(private val items: List<PlaylistItem>) : Lambda<Any?>(1), Function1<Int, Any?> {
    // Every grid item has a null content type; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here instead of returning null.
        items[index]
        return null
    }
}
