/*
 * Sorts playback progress newest first: passing b before a makes larger updatedAtMs values come
 * earlier.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress

class RecentlyWatchedComparator : Comparator<PlaybackProgress> {
    override fun compare(a: PlaybackProgress, b: PlaybackProgress): Int = compareValues(b.updatedAtMs, a.updatedAtMs)
}
