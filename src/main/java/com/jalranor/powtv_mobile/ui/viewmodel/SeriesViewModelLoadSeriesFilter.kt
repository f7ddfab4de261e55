/*
 * Drops items whose trimmed group title is hidden; blank or null titles always stay.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal fun List<PlaylistItem>.withoutHiddenGroups(hidden: Set<String>) =
    filterNot { !it.groupTitle.isNullOrBlank() && it.groupTitle!!.trim() in hidden }
