/*
 * Immutable display data for one episode; progress starts at 0f and the episode is unwatched
 * unless given.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

data class EpisodeUi(
    val id: Int,
    val season: Int,
    val episodeNum: Int?,
    val title: String,
    val containerExtension: String?,
    val progress: Float = 0f,
    val imageUrl: String? = null,
    val watched: Boolean = false,
)
