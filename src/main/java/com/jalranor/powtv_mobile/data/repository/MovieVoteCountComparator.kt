/*
 * Adds a tie-break to a movie comparator chain: the wrapped comparator decides first, and only on
 * a zero result does vote count order the candidates, most first.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbMovie

internal class MovieVoteCountComparator(
    private val previous: Comparator<Pair<TmdbMovie, TmdbRepository.CandidateScore>>
) : Comparator<Pair<TmdbMovie, TmdbRepository.CandidateScore>> {
    override fun compare(
        a: Pair<TmdbMovie, TmdbRepository.CandidateScore>,
        b: Pair<TmdbMovie, TmdbRepository.CandidateScore>
    ): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        // A missing vote count counts as 0.
        return compareValues(b.first.voteCount ?: 0, a.first.voteCount ?: 0)
    }
}
