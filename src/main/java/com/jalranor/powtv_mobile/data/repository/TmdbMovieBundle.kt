/*
 * Holds one movie's full details together with its cast, similar movies and videos as a single
 * value; videos can be omitted at construction and then default to an empty list.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbCastMember
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbMovieDetails
import com.jalranor.powtv_mobile.data.model.TmdbVideo

data class TmdbMovieBundle(
    val details: TmdbMovieDetails,
    val cast: List<TmdbCastMember>,
    val similar: List<TmdbMovie>,
    val videos: List<TmdbVideo> = emptyList()
)
