/*
 * Wraps an optional TraktUser, which defaults to null when no user is given.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktUserSettings(
    val user: TraktUser? = null,
)
