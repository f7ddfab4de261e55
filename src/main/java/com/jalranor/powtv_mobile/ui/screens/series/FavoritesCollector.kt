/*
 * Each favorites emission sets two model states: the series-only items for display, and a set of
 * local ids taken from every item of any stream type.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.FlowCollector

internal class FavoritesCollector<T>(private val model: SeriesViewModel) : FlowCollector<List<PlaylistItem>> {
    override suspend fun emit(list: List<PlaylistItem>) {
        model._favorites.value   = list.filter { it.streamType == StreamType.SERIES }
        model._favoriteIds.value = list.map { it.localId }.toSet()
    }
}
