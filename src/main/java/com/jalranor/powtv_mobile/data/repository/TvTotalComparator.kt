/*
 * Adds a tie-break to a TV comparator chain: the wrapped comparator decides first, and only on a
 * zero result are candidates ordered by total score, highest first.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbTv

internal class TvTotalComparator(
    private val previous: Comparator<Pair<TmdbTv, TmdbRepository.CandidateScore>>
) : Comparator<Pair<TmdbTv, TmdbRepository.CandidateScore>> {
    override fun compare(
        a: Pair<TmdbTv, TmdbRepository.CandidateScore>,
        b: Pair<TmdbTv, TmdbRepository.CandidateScore>
    ): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        return compareValues(b.second.total, a.second.total)
    }
}
