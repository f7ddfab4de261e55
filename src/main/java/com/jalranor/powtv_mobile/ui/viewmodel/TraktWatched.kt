package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

// True when the item has a TMDB id that is in the given set
fun traktWatched(item: PlaylistItem?, set: Set<Int>): Boolean {
    // A null item is treated like one without a TMDB id.
    val tmdb = item?.tmdbId ?: return false
    return tmdb in set
}
