/*
 * Refines an earlier pair ordering: any nonzero result from it stands, and only its ties fall
 * through to a language score on each item's name.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class LanguageScoreComparator(
    private val previous: Comparator<Pair<PlaylistItem, Float>>,
    private val repository: PlaylistRepository,
    private val preferLanguage: String
) : Comparator<Pair<PlaylistItem, Float>> {
    override fun compare(lhs: Pair<PlaylistItem, Float>, rhs: Pair<PlaylistItem, Float>): Int {
        val compare = previous.compare(lhs, rhs)
        if (compare != 0) return compare
        // The arguments are swapped, so the item whose name scores higher for preferLanguage sorts
        // first.
        val compLanguage =
            compareValues(
                repository.matcher.languageScore(rhs.first.name, preferLanguage),
                repository.matcher.languageScore(lhs.first.name, preferLanguage)
            )
        return compLanguage
    }
}
