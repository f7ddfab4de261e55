/*
 * Turns a key function of index and item into an index-only function by looking up the item in
 * items.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.search

import com.jalranor.powtv_mobile.data.model.PlaylistItem


/**
 * Key of a search result grid item.
 */
internal class ResultKeyFunction(
    private val key: Function2<Int, PlaylistItem, Any>,
    private val items: List<PlaylistItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key.invoke(index, items[index])
}
