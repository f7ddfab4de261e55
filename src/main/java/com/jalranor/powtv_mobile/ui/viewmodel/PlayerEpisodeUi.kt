/*
 * Immutable episode entry bundling ids, display fields, stream URL, watch progress and watched and
 * current flags.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

data class PlayerEpisodeUi(
    val episodeId: Int,
    val season: Int,
    val episodeNum: Int?,
    val title: String,
    val imageUrl: String?,
    val streamUrl: String,
    val seriesLocalId: Int,
    val progress: Float,
    val watched: Boolean,
    val isCurrent: Boolean
)
