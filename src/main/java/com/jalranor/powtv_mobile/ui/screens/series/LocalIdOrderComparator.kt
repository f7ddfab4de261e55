/*
 * Sorts playlist items so that they follow the order of their localId in the given id list.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class LocalIdOrderComparator(private val ids: List<Int>) : java.util.Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int {
        // indexOf gives -1 for an id not in the list, so unlisted items sort ahead of every listed
        // one.
        val ai = ids.indexOf(a.localId)
        val bi = ids.indexOf(b.localId)
        return compareValues(ai, bi)
    }
}
