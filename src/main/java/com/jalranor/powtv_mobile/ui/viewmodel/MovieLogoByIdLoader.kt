/*
 * Fetches a movie logo URL for the id in the holder, publishes it, then saves it locally.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlin.jvm.internal.Ref

internal class MovieLogoByIdLoader(
    private val viewModel: DetailsViewModel,
    private val movieId: Ref.IntRef,
) {
    suspend fun load() {
        val url = viewModel.tmdbRepository.getMovieLogoUrl(movieId.element).getOrNull()
        // A failed lookup publishes null, clearing any earlier logo.
        viewModel._tmdbLogoUrl.value = url
        val id = viewModel.localId ?: return
        runCatching { viewModel.repository.updateTmdbLogo(id, url) }
    }
}
