/*
 * Maps an index to the content type of items[index]; an index outside items throws.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class FavoritesItemContentType(
    private val contentType: (PlaylistItem) -> Any?,
    private val items: List<PlaylistItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
