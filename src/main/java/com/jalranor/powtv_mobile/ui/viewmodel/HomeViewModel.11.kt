package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive

class HomeViewModel(
    private val repository: PlaylistRepository,
    private val tmdbRepository: TmdbRepository,
) : ViewModel() {

    // ── Top-10 logo warmup ──

    private suspend fun warmTop10TvLogos(flow: MutableStateFlow<List<MatchedTmdbTv>>, limit: Int) {
        val items = flow.value.take(limit)
        if (items.isEmpty()) return

        val updates = HashMap<Int, String>()
        for (item in items) {
            // A cancelled warmup returns without publishing, so logos already saved to the
            // repository stay off screen until a later run.
            if (!coroutineContext.isActive) return
            if (!item.transparentLogoUrl.isNullOrBlank()) continue

            // A blank stored logo counts as missing and triggers a TMDB lookup.
            var logoUrl = item.playlistItem.tmdbLogoUrl?.takeIf { it.isNotBlank() }
            val storedLogoUrl = logoUrl
            if (logoUrl == null) {
                // A failed lookup gives null, so nothing is saved or published and the item is
                // tried again on the next warmup. It still pays the 200 ms pause.
                logoUrl = tmdbRepository.getTvLogoUrl(item.tmdbTv.id).getOrNull()
                if (logoUrl != null) repository.updateTmdbLogo(item.localId, logoUrl)
            }
            if (logoUrl != null) updates[item.localId] = logoUrl
            // Pace the TMDB lookups.
            if (storedLogoUrl == null) delay(200)
        }

        if (updates.isNotEmpty() && coroutineContext.isActive) {
            // Maps the current list, not the snapshot in items, so changes made during the lookups
            // are kept. Entries are matched by localId.
            flow.value = flow.value.map { listItem ->
                val logoUrl = updates[listItem.localId]
                if (logoUrl != null) listItem.copy(transparentLogoUrl = logoUrl) else listItem
            }
        }
    }

    /**
     * Same steps as warmTop10TvLogos, using the movie logo lookup.
     */
    private suspend fun warmTop10MovieLogos(flow: MutableStateFlow<List<MatchedTmdbMovie>>, limit: Int) {
        val items = flow.value.take(limit)
        if (items.isEmpty()) return

        val updates = HashMap<Int, String>()
        for (item in items) {
            if (!coroutineContext.isActive) return
            if (!item.transparentLogoUrl.isNullOrBlank()) continue

            var logoUrl = item.playlistItem.tmdbLogoUrl?.takeIf { it.isNotBlank() }
            val storedLogoUrl = logoUrl
            if (logoUrl == null) {
                logoUrl = tmdbRepository.getMovieLogoUrl(item.tmdbMovie.id).getOrNull()
                if (logoUrl != null) repository.updateTmdbLogo(item.localId, logoUrl)
            }
            if (logoUrl != null) updates[item.localId] = logoUrl
            // Pace the TMDB lookups.
            if (storedLogoUrl == null) delay(200)
        }

        if (updates.isNotEmpty() && coroutineContext.isActive) {
            flow.value = flow.value.map { listItem ->
                val logoUrl = updates[listItem.localId]
                if (logoUrl != null) listItem.copy(transparentLogoUrl = logoUrl) else listItem
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        movieLogoCache.clear()
        seriesLogoCache.clear()
        _movieLogos.value = emptyMap()
        _seriesLogos.value = emptyMap()
        focusedExtrasJob?.cancel()
        _focusedExtras.value = null
        logoWarmupJob?.cancel()
        hiddenJob?.cancel()
        _tmdbTrendingMovies.value = emptyList()
        _tmdbTrendingSeries.value = emptyList()
        _tmdbFeaturedMovies.value = emptyList()
        _tmdbFeaturedSeries.value = emptyList()
    }

    data class ResumePlayback(
        val url: String,
        val localId: Int,
        val seriesId: String?,
        val episodeId: Int?,
    )
}
