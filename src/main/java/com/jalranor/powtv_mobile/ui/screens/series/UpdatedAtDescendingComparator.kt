/*
 * Orders progress entries by updatedAtMs, highest first, because compareValues receives b then a.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress

class UpdatedAtDescendingComparator : Comparator<PlaybackProgress> {
    override fun compare(a: PlaybackProgress, b: PlaybackProgress): Int = compareValues(b.updatedAtMs, a.updatedAtMs)
}
