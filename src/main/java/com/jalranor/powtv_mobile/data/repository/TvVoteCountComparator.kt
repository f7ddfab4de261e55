/*
 * Adds a tie-break to a TV comparator chain: the wrapped comparator decides first, and only on a
 * zero result does vote count order the candidates, most first.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbTv

internal class TvVoteCountComparator(
    private val previous: Comparator<Pair<TmdbTv, TmdbRepository.CandidateScore>>
) : Comparator<Pair<TmdbTv, TmdbRepository.CandidateScore>> {
    override fun compare(
        a: Pair<TmdbTv, TmdbRepository.CandidateScore>,
        b: Pair<TmdbTv, TmdbRepository.CandidateScore>
    ): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        // A missing vote count counts as 0.
        return compareValues(b.first.voteCount ?: 0, a.first.voteCount ?: 0)
    }
}
