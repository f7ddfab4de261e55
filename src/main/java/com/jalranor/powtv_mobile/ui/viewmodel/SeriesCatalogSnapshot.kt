/*
 * Holds a series category list and its playlist items, both empty by default.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal data class SeriesCatalogSnapshot(
    val categories: List<String> = emptyList(),
    val items: List<PlaylistItem> = emptyList(),
)
