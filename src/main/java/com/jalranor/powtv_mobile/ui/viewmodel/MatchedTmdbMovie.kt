/*
 * Pairs a playlist entry with its TmdbMovie data; localId and tmdb are shorthand getters that read
 * through to those two fields.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.TmdbMovie

data class MatchedTmdbMovie(
    val playlistItem: PlaylistItem,
    val tmdbMovie: TmdbMovie,
    val transparentLogoUrl: String? = null
) {
    val localId: Int get() = playlistItem.localId
    val tmdb: TmdbMovie get() = tmdbMovie
}
