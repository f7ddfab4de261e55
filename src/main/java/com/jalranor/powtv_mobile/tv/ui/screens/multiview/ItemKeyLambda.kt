/*
 * Adapts a key function of index and item into the position-only key callback a lazy list expects,
 * looking items up in the captured list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class ItemKeyLambda(
    private val key: (Int, PlaylistItem) -> Any,
    private val items: List<PlaylistItem>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
