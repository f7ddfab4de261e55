/*
 * Orders playback progress newest first, comparing the second updatedAtMs against the first.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress

class ObservePlaybackUpdatedDescendingSecondComparator : Comparator<PlaybackProgress> {
    override fun compare(o1: PlaybackProgress, o2: PlaybackProgress): Int =
        compareValues(o2.updatedAtMs, o1.updatedAtMs)
}
