/*
 * Passing b before a to compareValues reverses the order of updatedAtMs, so a record at 200 sorts
 * before one at 100.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress

// Most recently updated progress first
internal class ProgressDescendingComparator : Comparator<PlaybackProgress> {
    override fun compare(a: PlaybackProgress, b: PlaybackProgress): Int {
        return compareValues(b.updatedAtMs, a.updatedAtMs)
    }
}
