/*
 * Turns a key function over playlist items into an index lookup; an index outside the list throws.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class OtherSourceItemsKeyIndex(
    private val key: (PlaylistItem) -> Any?,
    private val items: List<PlaylistItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
