package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbCastMember
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.model.TmdbVideo

/** Note / casting / recommandations d'une série TMDB. */
data class TmdbTvLightBundle(
    val rating: Double?,
    val cast: List<TmdbCastMember>,
    val similar: List<TmdbTv>,
    val videos: List<TmdbVideo> = emptyList()
)
