/*
 * Orders title pairs by the rank of each first element, lowest first, ignoring the second element.
 */
package com.jalranor.powtv_mobile.data.repository

internal class TitleRankComparator(
    private val rank: (String) -> Int
) : Comparator<Pair<String, String?>> {
    override fun compare(a: Pair<String, String?>, b: Pair<String, String?>): Int {
        return compareValues(rank(a.first), rank(b.first))
    }
}
