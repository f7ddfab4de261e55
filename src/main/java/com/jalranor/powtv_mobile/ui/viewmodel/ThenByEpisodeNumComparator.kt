/*
 * Breaks ties left by the wrapped comparator using episode number; after SeasonComparator it sorts
 * by season, then episode.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

internal class ThenByEpisodeNumComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        // Episodes without a number sort last.
        val aNum = (a as EpisodeUi).episodeNum ?: Int.MAX_VALUE
        val bNum = (b as EpisodeUi).episodeNum ?: Int.MAX_VALUE
        // Two unnumbered episodes tie.
        return compareValues(aNum, bNum)
    }
}
