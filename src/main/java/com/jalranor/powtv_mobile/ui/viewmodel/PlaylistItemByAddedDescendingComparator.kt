/*
 * Orders playlist items newest first by added; items without added sort last, as Long.MIN_VALUE.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class PlaylistItemByAddedDescendingComparator : Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int =
        compareValues(b.added ?: Long.MIN_VALUE, a.added ?: Long.MIN_VALUE)
}
