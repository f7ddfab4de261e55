/*
 * Eight nullable counters that default to null, so an unset count stays distinct from zero.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktStats(
    val watchers: Int? = null,
    val plays: Int? = null,
    val collectors: Int? = null,
    val comments: Int? = null,
    val lists: Int? = null,
    val votes: Int? = null,
    val favorited: Int? = null,
    val recommended: Int? = null
)
