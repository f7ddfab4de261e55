/*
 * Holds a series' id, title, optional poster URL and its downloaded episode items.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads

data class SeriesGroup(
    val seriesId: String,
    val title: String,
    val posterUrl: String?,
    val episodes: List<DownloadUiItem>,
)
