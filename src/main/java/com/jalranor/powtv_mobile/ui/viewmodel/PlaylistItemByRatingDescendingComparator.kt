/*
 * Orders playlist items highest rating first; a missing rating counts as 0.0, tying with explicit
 * zeros.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class PlaylistItemByRatingDescendingComparator : Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int =
        compareValues(b.rating ?: 0.0, a.rating ?: 0.0)
}
