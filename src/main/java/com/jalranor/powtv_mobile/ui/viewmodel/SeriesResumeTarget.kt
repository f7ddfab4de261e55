/*
 * Holds a stream URL, series id and episode id for resuming a series.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

data class SeriesResumeTarget(
    val url: String,
    val seriesId: String,
    val episodeId: Int,
)
