/*
 * Turns a key function that takes an index and an option into a lookup by index over a fixed list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption

class SubtitleItemKey(
    private val key: (Int, SubtitleOption) -> Any,
    private val items: List<SubtitleOption>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
