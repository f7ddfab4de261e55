/*
 * Orders EpisodeUi items by season, with null seasons first, as compareValues puts null lowest.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

internal class SeasonComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as EpisodeUi).season, (b as EpisodeUi).season)
}
