/*
 * Keeps items whose group title is null or blank, or whose trimmed title is not hidden.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal fun filterVisibleItems(
    items: List<PlaylistItem>,
    hidden: Set<String>
): List<PlaylistItem> {
    return items.filter { item ->
        val group = item.groupTitle
        group.isNullOrBlank() || !hidden.contains(group.trim())
    }
}
