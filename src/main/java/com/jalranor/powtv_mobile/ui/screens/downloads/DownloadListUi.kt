/*
 * A downloads-list row: one movie download, or a series group.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads

sealed class DownloadListUi {
    data class Movie(val item: DownloadUiItem) : DownloadListUi()
    data class Series(val group: SeriesGroup) : DownloadListUi()
}
