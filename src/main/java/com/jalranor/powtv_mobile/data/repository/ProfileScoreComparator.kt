package com.jalranor.powtv_mobile.data.repository

/**
 * Ties return 0, so a stable sort keeps their input order.
 */
internal class ProfileScoreComparator<A, B : Comparable<B>> : Comparator<Pair<A, B>> {
    // Sort by score descending (higher score first).
    override fun compare(lhs: Pair<A, B>, rhs: Pair<A, B>) = compareValues(rhs.second, lhs.second)
}
