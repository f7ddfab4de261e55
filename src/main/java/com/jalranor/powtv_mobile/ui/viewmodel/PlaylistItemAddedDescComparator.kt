/*
 * Orders playlist items newest first by added; items with no added value sort after all others.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import java.util.Comparator

class PlaylistItemAddedDescComparator : Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int {
        return compareValues(b.added ?: Long.MIN_VALUE, a.added ?: Long.MIN_VALUE)
    }
}
