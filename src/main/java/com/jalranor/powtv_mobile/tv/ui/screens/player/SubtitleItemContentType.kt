/*
 * Gives a content type for each subtitle row: it reads the item at the index and always returns
 * null.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption

class SubtitleItemContentType(
    private val items: List<SubtitleOption>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
