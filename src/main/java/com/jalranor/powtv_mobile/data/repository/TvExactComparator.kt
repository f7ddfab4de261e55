/*
 * Orders scored TV candidates by exact, larger first, because b is compared against a; with no
 * previous comparator, it can start a wrapping chain.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbTv

internal class TvExactComparator :
    Comparator<Pair<TmdbTv, TmdbRepository.CandidateScore>> {
    override fun compare(
        a: Pair<TmdbTv, TmdbRepository.CandidateScore>,
        b: Pair<TmdbTv, TmdbRepository.CandidateScore>
    ): Int = compareValues(b.second.exact, a.second.exact)
}
