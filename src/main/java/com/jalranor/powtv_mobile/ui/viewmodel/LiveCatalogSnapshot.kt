package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/** Snapshot immuable (catégories + items) du catalogue live. */
internal data class LiveCatalogSnapshot(
    val categories: List<String> = emptyList(),
    val items: List<PlaylistItem> = emptyList()
)
