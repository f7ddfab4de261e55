package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/** Zip the guide's three inputs into one emission. */
internal fun combineEpgWindow(
    list: List<PlaylistItem>,
    map: Map<String, String>,
    l: Long,
) = Triple(list, map, l)
