/*
 * Turns a playlist entry or a TMDB match into one HeroInfo record for the home screen's hero. A
 * playlist entry uses its own fields; a TMDB match uses TMDB metadata, falls back to the playlist
 * name for the title, and keeps the playlist item. Every mapping turns blank strings and ratings
 * of zero or below into null, and takes the year from the first four characters of a date. None of
 * them sets genreIds, so it stays empty.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

/**
 * What the hero of the home screen shows for the focused card; genreIds defaults to empty, so
 * callers may omit it.
 */
internal data class HeroInfo(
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

/**
 * Being a getter, this calls ServiceUrls.tmdbImage again on each read, and each backdropPath is
 * appended directly to the result.
 */
private val TMDB_BACKDROP: String get() = ServiceUrls.tmdbImage("w1280", "")

/** A playlist entry: its own plot, rating and backdrop; the TMDB logo and plot are looked up on focus. */
internal fun PlaylistItem.toHero(): HeroInfo = HeroInfo(
    title = name,
    year = releaseDate?.take(4)?.takeIf { it.isNotBlank() },
    overview = plot?.takeIf { it.isNotBlank() },
    vote = rating?.takeIf { it > 0 },
    logoUrl = tmdbLogoUrl?.takeIf { it.isNotBlank() },
    backdropUrl = backdropUrl?.takeIf { it.isNotBlank() },
    isTmdb = false,
    isMovie = streamType != StreamType.SERIES,
    tmdbId = tmdbId,
    item = this,
)

/**
 * For example, releaseDate "2019-05-02" gives year "2019", while a voteAverage of 0.0 gives a null
 * vote.
 */
internal fun MatchedTmdbMovie.toHero(): HeroInfo = HeroInfo(
    title = tmdbMovie.title ?: playlistItem.name,
    year = tmdbMovie.releaseDate?.take(4)?.takeIf { it.isNotBlank() },
    overview = tmdbMovie.overview?.takeIf { it.isNotBlank() },
    vote = tmdbMovie.voteAverage?.takeIf { it > 0 },
    logoUrl = transparentLogoUrl,
    backdropUrl = tmdbMovie.backdropPath?.let { "$TMDB_BACKDROP$it" },
    isTmdb = true,
    isMovie = true,
    tmdbId = tmdbMovie.id,
    item = playlistItem,
)

/**
 * Same as the movie mapping, but it reads name and firstAirDate, and isMovie is false without
 * checking the playlist item's streamType.
 */
internal fun MatchedTmdbTv.toHero(): HeroInfo = HeroInfo(
    title = tmdbTv.name ?: playlistItem.name,
    year = tmdbTv.firstAirDate?.take(4)?.takeIf { it.isNotBlank() },
    overview = tmdbTv.overview?.takeIf { it.isNotBlank() },
    vote = tmdbTv.voteAverage?.takeIf { it > 0 },
    logoUrl = transparentLogoUrl,
    backdropUrl = tmdbTv.backdropPath?.let { "$TMDB_BACKDROP$it" },
    isTmdb = true,
    isMovie = false,
    tmdbId = tmdbTv.id,
    item = playlistItem,
)
