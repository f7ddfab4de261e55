/*
 * Records one action on a movie or show by TMDB id, with an optional rating or episode position.
 */
package com.jalranor.powtv_mobile.data.trakt

import java.util.UUID

/**
 * Each new item defaults to a random UUID id, the current epoch milliseconds and zero attempts.
 */
data class TraktOutboxItem(
    val id: String = UUID.randomUUID().toString(),
    val action: TraktOutboxAction,
    val isMovie: Boolean,
    val tmdbId: Int,
    val rating: Int? = null,
    val season: Int? = null,
    val number: Int? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val attempts: Int = 0,
)
