package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

// Drops items whose trimmed group title is hidden, sorts the rest and keeps the first item per local id.
fun traktItemsOut(
    model: SeriesViewModel,
    items: List<PlaylistItem>,
    order: String,
    hiddenCategories: Set<String>
): List<PlaylistItem> {
    val filtered = items.filter { item ->
        val categoryName = item.groupTitle
        // Items with a null or blank group title are always kept.
        if (categoryName.isNullOrBlank()) true else categoryName.trim() !in hiddenCategories
    }
    // Duplicates are dropped after sorting, so the requested order decides which item per local id
    // survives.
    return model.sortItems(
        filtered,
        order
    ).distinctBy { it.localId }
}
