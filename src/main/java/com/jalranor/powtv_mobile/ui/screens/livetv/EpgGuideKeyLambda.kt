/*
 * Adapts a per-item key function to the index form, reading items by index.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class EpgGuideKeyLambda(
    private val key: (PlaylistItem) -> Any,
    private val items: List<PlaylistItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
