package com.jalranor.powtv_mobile.tv.ui.components

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.flow.FlowCollector

/** Demande la suite des chaînes quand l'index reçu atteint
 *  les 12 dernières de la liste. */
internal class TvEpgLoadMoreCollector(
    private val channels: List<PlaylistItem>,
    private val onLoadMore: () -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // With 50 channels, indices 38 and up trigger it; under 12 channels every index does, each
        // emission again.
        if (value >= channels.size - 12) onLoadMore()
    }
}
