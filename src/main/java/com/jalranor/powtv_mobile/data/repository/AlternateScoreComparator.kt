/*
 * Orders pairs by their second value descending, so higher scores sort first.
 */
package com.jalranor.powtv_mobile.data.repository

internal class AlternateScoreComparator<A, B : Comparable<B>> : Comparator<Pair<A, B>> {
    override fun compare(lhs: Pair<A, B>, rhs: Pair<A, B>) = compareValues(rhs.second, lhs.second)
}
