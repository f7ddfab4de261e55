/*
 * False for a null item or missing TMDB id, otherwise set membership.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

fun traktInWatchlist(item: PlaylistItem?, set: Set<Int>): Boolean {
    val tmdb = item?.tmdbId ?: return false
    return tmdb in set
}
