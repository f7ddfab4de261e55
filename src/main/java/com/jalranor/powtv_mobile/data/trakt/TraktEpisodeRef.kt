/*
 * Identifies one episode by its season number and its episode number within that season.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktEpisodeRef(
    val season: Int,
    val number: Int
)
