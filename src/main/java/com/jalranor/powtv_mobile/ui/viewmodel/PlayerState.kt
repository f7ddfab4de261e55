/*
 * Immutable player snapshot where every field has a default, so PlayerState() is unset, hidden and
 * not minimized.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

data class PlayerState(
    val url: String? = null,
    val localId: Int? = null,
    val seriesId: String? = null,
    val episodeId: Int? = null,
    val isMinimized: Boolean = false,
    val isVisible: Boolean = false,
    val isLiveContent: Boolean? = null
)
