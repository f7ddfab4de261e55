/*
 * Turns a per-item key function into a per-index one by applying it to items[index].
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class CategoryCarouselItemKey(
    private val key: (PlaylistItem) -> Any,
    private val items: List<PlaylistItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
