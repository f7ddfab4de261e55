/*
 * Caches a list of items with its profile, millisecond timestamp and language.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

internal data class MatchCache<T>(
    val items: List<T>,
    val profileId: String?,
    val tsMs: Long,
    val lang: String
)
