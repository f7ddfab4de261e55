/*
 * Supplies each lazy row's contentType by position, returning null for every row, so all rows
 * share one type.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class ItemContentTypeLambda(
    private val items: List<PlaylistItem>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
