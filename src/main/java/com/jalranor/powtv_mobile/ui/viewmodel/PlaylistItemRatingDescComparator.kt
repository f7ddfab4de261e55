/*
 * Orders playlist items by rating, highest first; a missing rating counts as 0.0 and ties with
 * zero.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import java.util.Comparator

class PlaylistItemRatingDescComparator : Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int {
        return compareValues(b.rating ?: 0.0, a.rating ?: 0.0)
    }
}
