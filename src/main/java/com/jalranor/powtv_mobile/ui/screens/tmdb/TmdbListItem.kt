/*
 * Immutable list entry pairing a local id and stream type with an optional poster and a title.
 */
package com.jalranor.powtv_mobile.ui.screens.tmdb

import com.jalranor.powtv_mobile.data.model.StreamType

data class TmdbListItem(val localId: Int, val type: StreamType, val posterUrl: String?, val title: String)
