/*
 * Episode with optional season, number and title, each null when absent.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktEpisodeFull(val season: Int? = null, val number: Int? = null, val title: String? = null)
