/*
 * Wraps an optional TraktFullIds, which defaults to null when not supplied.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktSearchRef(
    val ids: TraktFullIds? = null
)
