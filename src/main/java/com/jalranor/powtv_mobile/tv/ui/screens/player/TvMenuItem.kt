package com.jalranor.powtv_mobile.tv.ui.screens.player

/**
 * One selectable row of a TV player menu overlay. [current] marks the active
 * item; [keepOpen] keeps the menu open after the pick.
 */
internal data class TvMenuItem(
    val label: String,
    val current: Boolean,
    val keepOpen: Boolean = false,
    val onSelect: () -> Unit,
)
