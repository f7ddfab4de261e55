package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlin.comparisons.compareValues

/** Départage par score de langue décroissant lorsque le comparateur de base renvoie une égalité. */
class LanguageScoreComparator<T>(
    private val comparator: Comparator<T>,
    private val repository: PlaylistRepository,
    private val preferLanguage: String,
) : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        val baseDelta = comparator.compare(left, right)
        if (baseDelta != 0) return baseDelta

        // T must be a Pair whose first is a PlaylistItem, or these casts throw.
        val plusName = (right as Pair<*, *>).first as PlaylistItem
        val minusName = (left as Pair<*, *>).first as PlaylistItem
        val plus = repository.matcher.languageScore(plusName.name, preferLanguage)
        val minus = repository.matcher.languageScore(minusName.name, preferLanguage)
        // Right is passed first so a higher score sorts earlier: left 1, right 3 gives a positive
        // result.
        return compareValues(plus, minus)
    }
}
