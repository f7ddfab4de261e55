package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.FlowCollector

private class FavoritesCollector(private val viewModel: MoviesViewModel) : FlowCollector<List<PlaylistItem>> {
    override suspend fun emit(value: List<PlaylistItem>) {
        viewModel._favorites.value = value.filter { it.streamType == StreamType.MOVIE }
        // Ids cover every stream type, while the favorites list holds movies only.
        viewModel._favoriteIds.value = value.map { it.localId }.toSet()
    }
}
