/*
 * Episode history body that carries a single list of TraktHistoryShow entries as shows.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktEpisodeHistoryRequest(val shows: List<TraktHistoryShow>)
