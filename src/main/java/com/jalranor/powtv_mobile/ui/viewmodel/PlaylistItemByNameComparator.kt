/*
 * Orders playlist items alphabetically by lowercased name, so names differing only in case compare
 * equal.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class PlaylistItemByNameComparator : Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
