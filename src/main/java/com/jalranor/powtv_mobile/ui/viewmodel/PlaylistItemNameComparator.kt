/*
 * Orders playlist items alphabetically by name, ignoring case through root-locale lowercasing so
 * the order does not depend on the device language.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import java.util.Comparator
import java.util.Locale

class PlaylistItemNameComparator : Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int {
        return compareValues(a.name.lowercase(Locale.ROOT), b.name.lowercase(Locale.ROOT))
    }
}
