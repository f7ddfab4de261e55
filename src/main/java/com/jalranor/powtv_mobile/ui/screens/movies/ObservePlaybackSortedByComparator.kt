/*
 * Orders playlist items by the position of their localId in ids; items absent from ids get -1 and
 * sort first.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class ObservePlaybackSortedByComparator(private val ids: List<Int>) : Comparator<PlaylistItem> {
    override fun compare(o1: PlaylistItem, o2: PlaylistItem): Int {
        val idx1 = ids.indexOf(o1.localId)
        val idx2 = ids.indexOf(o2.localId)
        return compareValues(idx1, idx2)
    }
}
