/*
 * Sorts ids by the last-watched timestamp string in a Trakt watched record, comparing the strings
 * lexically and in reverse order.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.trakt.TraktRepository

class LastWatchedComparator<T>(
    private val watched: TraktRepository.Watched,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Reverse so newest first.
        val bStr = watched.lastWatchedAt[(b as Number).toInt()] ?: ""
        val aStr = watched.lastWatchedAt[(a as Number).toInt()] ?: ""
        return compareValues(bStr, aStr)
    }
}
