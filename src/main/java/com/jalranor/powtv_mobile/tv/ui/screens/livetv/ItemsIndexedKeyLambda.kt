/*
 * Turns an index into a lazy list key by passing the index and its item to key.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class ItemsIndexedKeyLambda(
    private val key: (Int, PlaylistItem) -> Any,
    private val items: List<PlaylistItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
