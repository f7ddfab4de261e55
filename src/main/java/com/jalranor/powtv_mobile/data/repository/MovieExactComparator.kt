/*
 * Orders scored movie candidates by exact, larger first, because b is compared against a; with no
 * previous comparator, it can start a wrapping chain.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbMovie

internal class MovieExactComparator :
    Comparator<Pair<TmdbMovie, TmdbRepository.CandidateScore>> {
    override fun compare(
        a: Pair<TmdbMovie, TmdbRepository.CandidateScore>,
        b: Pair<TmdbMovie, TmdbRepository.CandidateScore>
    ): Int = compareValues(b.second.exact, a.second.exact)
}
