package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: PlaylistRepository,
    private val tmdbRepository: TmdbRepository,
) : ViewModel() {

    private val _focusedExtras = MutableStateFlow<FocusedExtras?>(null)
    private var focusedExtrasJob: Job? = null

    /**
     * Progressive hero load for the focused playlist entry (local DB + TMDB).
     * When no logo is cached, fetches it from TMDB and persists it for next time.
     * If no TMDB overview is found, falls back to the stored plot or the one fetched from the item's link.
     * Does nothing when a logo is already loaded for [localId].
     */
    fun loadFocusedExtras(
        localId: Int,
        name: String,
        year: Int?,
        isMovie: Boolean,
        knownTmdbId: Int?,
    ) {
        val existing = _focusedExtras.value
        // Returns early only for the same entry with a non-blank logo, so an entry shown without a
        // logo is loaded again on the next focus.
        if (existing != null && existing.localId == localId && !existing.logoUrl.isNullOrBlank()) return
        // Cancelling lets only the latest focused entry publish; the isActive checks below stop a
        // superseded job before it writes stale state.
        focusedExtrasJob?.cancel()
        focusedExtrasJob = viewModelScope.launch(Dispatchers.IO) {
            val dbItem = repository.getItem(localId)
            var plot = dbItem?.plot?.takeIf { it.isNotBlank() }
            var logoUrl = dbItem?.tmdbLogoUrl?.takeIf { it.isNotBlank() }
            // Publishes the cached logo and plot-less state at once, before any network call.
            _focusedExtras.value = FocusedExtras(localId, logoUrl, null, true, logoUrl != null)

            // Only an id found by title search is persisted.
            val tmdbId = knownTmdbId ?: dbItem?.tmdbId ?: run {
                val foundId = if (!isMovie) {
                    tmdbRepository.findTvByTitleAndYear(name, year).getOrNull()?.id
                } else {
                    tmdbRepository.findMovieByTitleAndYear(name, year).getOrNull()?.id
                }
                if (foundId != null) {
                    repository.updateTmdbId(localId, foundId)
                }
                foundId
            }
            if (!isActive) return@launch

            val tmdbOverview = if (tmdbId == null) {
                null
            } else if (!isMovie) {
                tmdbRepository.getTvOverview(tmdbId)
            } else {
                tmdbRepository.getMovieOverview(tmdbId)
            }.getOrNull()?.takeIf { it.isNotBlank() }
            if (!isActive) return@launch

            if (logoUrl == null && tmdbId != null) {
                logoUrl = if (!isMovie) {
                    tmdbRepository.getTvLogoUrl(tmdbId)
                } else {
                    tmdbRepository.getMovieLogoUrl(tmdbId)
                }.getOrNull()
                // Only a non-blank logo is persisted, so a miss is retried on a later load.
                if (!logoUrl.isNullOrBlank()) {
                    repository.updateTmdbLogo(localId, logoUrl)
                }
            }
            if (!isActive) return@launch

            // The fourth flag is true only while the plot fallback below is still to run.
            _focusedExtras.value = FocusedExtras(localId, logoUrl, tmdbOverview, tmdbOverview.isNullOrBlank(), true)
            if (!tmdbOverview.isNullOrBlank()) return@launch

            if (plot == null) {
                // A stored plot is never replaced by the link fetch; with no database item the
                // plot stays null.
                plot = dbItem?.let { enrichPlotFromLink(it) }
            }
            if (!isActive) return@launch

            _focusedExtras.value = FocusedExtras(localId, logoUrl, plot, false, true)
        }
    }

}
