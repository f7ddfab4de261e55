/*
 * Holds movie categories and items together, and both lists default to empty.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal data class MovieCatalogSnapshot(
    val categories: List<String> = emptyList(),
    val items: List<PlaylistItem> = emptyList()
)
