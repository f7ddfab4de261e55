/*
 * Maps a list index to a content type that is null for every index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

internal class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
