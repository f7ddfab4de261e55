/*
 * Orders progress entries newest first by swapping the arguments to compareValues; equal
 * timestamps compare as zero.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress

internal class UpdatedAtDescendingComparator() : Comparator<PlaybackProgress> {
    override fun compare(left: PlaybackProgress, right: PlaybackProgress): Int {
        return compareValues(right.updatedAtMs, left.updatedAtMs)
    }
}
