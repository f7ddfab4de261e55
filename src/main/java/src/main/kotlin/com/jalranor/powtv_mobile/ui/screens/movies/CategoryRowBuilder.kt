package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType

internal suspend fun MoviesViewModel.categoryRow(
    cat: String,
    profileId: String?,
    hidden: Set<String>
): MoviesViewModel.CategoryRowUi? {
    // The limit of 10 applies before hidden filtering, so a row may show fewer items.
    val all: List<PlaylistItem> = repository.getItemsLimited(StreamType.MOVIE, cat, 10, profileId)
    val visible = all.filter { item ->
        val gt = item.groupTitle
        gt.isNullOrBlank() || !hidden.contains(gt.trim())
    }
    // Rows left with no visible item become null and are dropped by the caller.
    return if (visible.isNotEmpty()) MoviesViewModel.CategoryRowUi(cat, visible) else null
}
