/*
 * Drops items whose trimmed group title is in hidden, while blank or missing groups always stay.
 * It then orders the rest with the model's sortItems and removes repeated localIds.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class TraktItemsCollector(
    private val model: MoviesViewModel,
    private val items: List<PlaylistItem>,
    private val order: String,
    private val hidden: Set<String>
) {
    fun collect(): List<PlaylistItem> {
        val filtered = items.filter { item ->
            val group = item.groupTitle
            group.isNullOrBlank() || group.trim() !in hidden
        }
        val sorted = model.sortItems(filtered, order)
        // distinctBy keeps the first item for each localId, so the copy that sorts first survives.
        return sorted.distinctBy { it.localId }
    }
}
