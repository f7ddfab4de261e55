/*
 * Rating and vote count, both nullable and null unless provided.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktSummary(
    val rating: Double? = null,
    val votes: Int? = null
)
