/*
 * Reads the current item only when execute runs and, if there is one, passes it to loadTmdb.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class TmdbLoader(
    private val viewModel: DetailsViewModel,
    private val currentItem: () -> PlaylistItem?,
) {
    suspend fun execute() {
        currentItem()?.let { viewModel.loadTmdb(it) }
    }
}
