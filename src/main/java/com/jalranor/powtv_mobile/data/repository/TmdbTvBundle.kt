package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbCastMember
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.model.TmdbTvDetails
import com.jalranor.powtv_mobile.data.model.TmdbVideo

/** Détails complets d'une série TMDB, avec casting, séries similaires et vidéos. */
data class TmdbTvBundle(
    val details: TmdbTvDetails,
    val cast: List<TmdbCastMember>,
    val similar: List<TmdbTv>,
    val videos: List<TmdbVideo> = emptyList()
)
