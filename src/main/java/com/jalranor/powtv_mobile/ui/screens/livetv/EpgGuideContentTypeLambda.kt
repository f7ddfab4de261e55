/*
 * Adapts a per-item content-type function to the index form lazy lists take, reading items by
 * index.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class EpgGuideContentTypeLambda(
    private val contentType: (PlaylistItem) -> Any?,
    private val items: List<PlaylistItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
