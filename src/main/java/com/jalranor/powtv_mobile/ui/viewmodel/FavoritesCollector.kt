/*
 * Keeps only movie and series items from each favorites emission and sorts them by name. The
 * result replaces the view model's _favorites list.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.FlowCollector

internal class FavoritesCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<List<PlaylistItem>> {
    override suspend fun emit(value: List<PlaylistItem>) {
        // Filter to VOD only (Movies and Series) and sort alphabetically by name
        val filtered = value
            .filter { item ->
                item.streamType == StreamType.MOVIE ||
                        item.streamType == StreamType.SERIES
            }
            .sortedWith(FavoritesNameComparator())
        viewModel._favorites.value = filtered
    }
}
