/*
 * Looks up the logo URL for the given TV show, publishes it to the view model, and saves it
 * against the local record when one exists.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.TmdbTv

internal class TvLogoLoader(
    private val viewModel: DetailsViewModel,
    private val target: TmdbTv,
) {
    suspend fun load() {
        val url = viewModel.tmdbRepository.getTvLogoUrl(target.id).getOrNull()
        viewModel._tmdbLogoUrl.value = url
        val id = viewModel.localId ?: return
        runCatching { viewModel.repository.updateTmdbLogo(id, url) }
    }
}
