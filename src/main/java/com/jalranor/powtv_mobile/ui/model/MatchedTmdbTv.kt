package com.jalranor.powtv_mobile.ui.model

import com.jalranor.powtv_mobile.data.model.TmdbTv

/**
 * Series counterpart to [MatchedTmdbMovie]. [localId] is the id of the
 * matched local series.
 */
data class MatchedTmdbTv(
    val tmdb: TmdbTv,
    val localId: Int,
)
