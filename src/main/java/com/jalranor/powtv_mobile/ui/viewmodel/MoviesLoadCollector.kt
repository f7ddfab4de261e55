/*
 * Turns each emitted playlist into the visible, sorted, de-duplicated movie list and publishes it
 * to the view model. Hidden groups and sort order are fixed per collector instance.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class MoviesLoadCollector(
    private val viewModel: MoviesViewModel,
    private val hidden: Set<String>,
    private val order: String
) : FlowCollector<List<PlaylistItem>> {
    override suspend fun emit(value: List<PlaylistItem>) {
        // The filtering and sorting run on Default; the assignment below runs back in the caller's
        // context.
        val filtered = withContext(Dispatchers.Default) {
            val movies = value.filter { it.streamType == StreamType.MOVIE }
            val visible = movies.filter { item ->
                val group = item.groupTitle
                // Example: a group title of " Action " is dropped when the hidden set holds
                // "Action".
                group.isNullOrBlank() || !hidden.contains(group.trim())
            }
            viewModel.sortItems(visible, order)
        }

        // Keep only the first item for each local id
        val deduped = filtered.distinctBy { it.localId }
        // Because de-duplication follows sorting, the surviving item is whichever sorts first.
        viewModel._movies.value = deduped
    }
}
