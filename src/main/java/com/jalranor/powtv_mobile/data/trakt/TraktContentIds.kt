/*
 * Holds an optional TMDB id that is null when unknown.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktContentIds(val tmdb: Int? = null)
