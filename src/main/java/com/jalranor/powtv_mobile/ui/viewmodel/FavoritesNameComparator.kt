/*
 * Orders playlist items by name using compareValues, so string names compare case-sensitively.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlin.comparisons.compareValues

class FavoritesNameComparator : Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int {
        return compareValues(a.name, b.name)
    }
}
