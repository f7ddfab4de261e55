/*
 * Like TmdbMovieBundle, but carries only a nullable rating instead of full details, alongside
 * cast, similar movies and videos, with videos empty when omitted.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbCastMember
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbVideo

data class TmdbMovieLightBundle(
    val rating: Double?,
    val cast: List<TmdbCastMember>,
    val similar: List<TmdbMovie>,
    val videos: List<TmdbVideo> = emptyList()
)
