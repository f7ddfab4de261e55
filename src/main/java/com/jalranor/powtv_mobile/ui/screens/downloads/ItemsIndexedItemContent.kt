/*
 * Produces the item-content lambda for an indexed lazy list. Each call takes the item at the given
 * index, wraps it in StaggeredListItem with that same index, and draws a row chosen by the item's
 * kind. Playing goes through playDownload with both view models and the context; deleting goes
 * through removeDownload.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.jalranor.powtv_mobile.ui.utils.StaggeredListItem
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

/** Per-item row. Movies + series groups both wrap in [com.jalranor.powtv_mobile.ui.utils.StaggeredListItem]. */
fun ItemsIndexedItemContent(
    items: List<DownloadListUi>,
    viewModel: DownloadsViewModel,
    playerViewModel: GlobalPlayerViewModel,
    context: Context
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val listItem = items[index]
    StaggeredListItem(index = index) {
        // A movie row acts on its own single download. A series row forwards whichever download
        // its group row reports, so one group can play or delete different episodes.
        when (listItem) {
            is DownloadListUi.Movie -> DownloadRow(
                item = listItem.item,
                onClick = {
                    playDownload(viewModel, playerViewModel, context, listItem.item.download)
                },
                onDelete = { viewModel.removeDownload(listItem.item.download) }
            )

            is DownloadListUi.Series -> SeriesGroupRow(
                group = listItem.group,
                onPlay = { download -> playDownload(viewModel, playerViewModel, context, download) },
                onDelete = { download -> viewModel.removeDownload(download) }
            )
        }
    }
}
