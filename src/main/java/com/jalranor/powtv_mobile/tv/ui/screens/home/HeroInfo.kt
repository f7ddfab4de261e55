package com.jalranor.powtv_mobile.tv.ui.screens.home

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Private to this file; genreIds defaults to empty, so callers may omit it.
 */
private data class HeroInfo(
    val title: String,
    val year: String?,
    val overview: String?,
    val vote: Double?,
    val logoUrl: String?,
    val backdropUrl: String?,
    val isTmdb: Boolean,
    val isMovie: Boolean,
    val tmdbId: Int?,
    val item: PlaylistItem?,
    val genreIds: List<Int> = emptyList()
)
