/*
 * Scrobble request body: optional movie, show and episode references, plus a required progress
 * value.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktScrobbleRequest(
    val movie: TraktMediaRef? = null,
    val show: TraktMediaRef? = null,
    val episode: TraktEpisodeRef? = null,
    val progress: Double
)
