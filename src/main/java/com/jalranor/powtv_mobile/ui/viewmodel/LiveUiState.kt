/*
 * Immutable state for the live TV screen, whose defaults describe a fresh screen: categories
 * overlay, guide hidden, nothing playing.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

data class LiveUiState(
    val overlayMode: LiveOverlayMode = LiveOverlayMode.Categories,
    val showGuide: Boolean = false,
    val playingChannel: PlaylistItem? = null,
    val playingUrlOverride: String? = null,
    val hasSelectedCategory: Boolean = false
)
