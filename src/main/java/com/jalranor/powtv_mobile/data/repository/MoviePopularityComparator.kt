/*
 * Adds a tie-break to a movie comparator chain: the wrapped comparator decides first, and only on
 * a zero result does popularity order the candidates, highest first.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbMovie

internal class MoviePopularityComparator(
    private val previous: Comparator<Pair<TmdbMovie, TmdbRepository.CandidateScore>>
) : Comparator<Pair<TmdbMovie, TmdbRepository.CandidateScore>> {
    override fun compare(
        a: Pair<TmdbMovie, TmdbRepository.CandidateScore>,
        b: Pair<TmdbMovie, TmdbRepository.CandidateScore>
    ): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        // A missing popularity counts as 0.0.
        return compareValues(b.first.popularity ?: 0.0, a.first.popularity ?: 0.0)
    }
}
