/*
 * Fetches a TV logo URL for the id in the holder, publishes it, then saves it locally.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlin.jvm.internal.Ref

internal class TvLogoByIdLoader(
    private val viewModel: DetailsViewModel,
    private val tvId: Ref.IntRef,
) {
    suspend fun load() {
        val url = viewModel.tmdbRepository.getTvLogoUrl(tvId.element).getOrNull()
        viewModel._tmdbLogoUrl.value = url
        val id = viewModel.localId ?: return
        // Storage failures are ignored; the published URL stands.
        runCatching { viewModel.repository.updateTmdbLogo(id, url) }
    }
}
