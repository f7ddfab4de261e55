/*
 * Builds a comparator that sorts playback progress by update time, newest first.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress

/**
 * Equal timestamps compare as zero, so a stable sort keeps their input order.
 */
private fun continueWatchingComparator() = Comparator<PlaybackProgress> { a, b ->
    // Most-recently watched first.
    b.updatedAtMs.compareTo(a.updatedAtMs)
}
