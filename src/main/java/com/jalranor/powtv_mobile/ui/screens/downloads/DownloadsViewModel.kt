/*
 * Turns the repository's download stream into list state for the UI, with movies as single entries
 * and series episodes grouped under one entry per series. Every repository emission is remapped
 * and shared through stateIn, which starts with an empty list and keeps running for 5 seconds
 * after the last collector leaves. Removal and the playback check pass straight through to the
 * repository.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.download.DownloadRepository
import com.jalranor.powtv_mobile.data.download.MyDownload
import com.jalranor.powtv_mobile.data.model.StreamType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class DownloadsViewModel @Inject constructor(
    private val downloadRepository: DownloadRepository,
) : ViewModel() {
    val items: StateFlow<List<DownloadListUi>> =
        downloadRepository.downloads
            .map { downloads -> downloads.toListUi() }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun isLocalPlaybackAvailable(itemId: String?): Boolean = downloadRepository.isLocalPlaybackAvailable(itemId)

    fun removeAll() {
        downloadRepository.removeAllDownloads()
    }

    /**
     * Delete a single download.
     */
    fun removeDownload(download: MyDownload) {
        downloadRepository.removeDownload(download.id)
    }

    private fun List<MyDownload>.toListUi(): List<DownloadListUi> {
        // Keeps the original download next to its metadata, progress and state for each UI entry.
        val all = this.map { DownloadUiItem(it, it.metadata, it.percentDownloaded, it.state) }

        // Entries with no metadata or a null type count as movies.
        val movies =
            all
                .filter { it.metadata?.type == StreamType.MOVIE || it.metadata?.type == null }
                .map { DownloadListUi.Movie(it) }

        val series =
            all
                .filter { it.metadata?.type == StreamType.SERIES }
                .groupBy { item -> item.metadata?.seriesId ?: "unknown" }
                .map { (seriesId, episodes) ->
                    val first = episodes.first()
                    // Falls back to the title before " - S". For example, "Show - S01E02" gives
                    // "Show", and a title without that marker is kept whole.
                    val seriesTitle =
                        first.metadata?.seriesName
                            ?: (first.metadata?.title?.substringBefore(" - S") ?: "")
                    val poster = first.metadata?.posterUrl
                    // Sorts by season and then by episode, and a missing number counts as 0, so
                    // unnumbered episodes come first.
                    val sortedEpisodes =
                        episodes.sortedWith(
                            compareBy(
                                { it.metadata?.season ?: 0 },
                                { it.metadata?.episode ?: 0 },
                            ),
                        )

                    DownloadListUi.Series(
                        SeriesGroup(
                            seriesId = seriesId,
                            title = seriesTitle,
                            posterUrl = poster,
                            episodes = sortedEpisodes,
                        ),
                    )
                }

        // Movies always come before series. Groups appear in the order their first episode
        // arrived.
        return movies + series
    }
}
