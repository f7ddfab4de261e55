package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive

class HomeViewModel(
    private val repository: PlaylistRepository,
    private val tmdbRepository: TmdbRepository,
) : ViewModel() {

    // Looks up TMDB ids and logo links for the leading playlist items, stores them,
    // then publishes the updated list back to the flow.
    private suspend fun warmPlaylistLogos(
        flow: MutableStateFlow<List<PlaylistItem>>,
        limit: Int,
    ) {
        val snapshot = flow.value.take(limit)
        if (snapshot.isEmpty()) return

        val discovered = HashMap<Int, String>()
        for (item in snapshot) {
            // Cancellation drops in-memory patching, but logos already written to storage stay.
            if (!currentCoroutineContext().isActive) return
            if (!item.tmdbLogoUrl.isNullOrBlank()) continue

            // Any type other than SERIES is looked up as a movie.
            val isMovie = item.streamType != StreamType.SERIES
            // Uses the first four characters as the year, so "2019-05-03" gives 2019 and a
            // non-numeric prefix gives null.
            val year = item.releaseDate?.take(4)?.toIntOrNull()
            // A found id is saved even if its logo lookup later fails.
            val tmdbId = item.tmdbId ?: run {
                val lookup = when {
                    isMovie -> tmdbRepository.findMovieByTitleAndYear(item.name, year).getOrNull()?.id
                    else -> tmdbRepository.findTvByTitleAndYear(item.name, year).getOrNull()?.id
                }
                if (lookup != null) repository.updateTmdbId(item.localId, lookup)
                // Pause between TMDB lookups.
                delay(200)
                lookup
            } ?: continue

            val logoUrl = if (isMovie) {
                tmdbRepository.getMovieLogoUrl(tmdbId).getOrNull()
            } else {
                tmdbRepository.getTvLogoUrl(tmdbId).getOrNull()
            }

            if (logoUrl != null) {
                repository.updateTmdbLogo(item.localId, logoUrl)
                discovered[item.localId] = logoUrl
            }
            delay(200)
        }

        // Patch the in-memory StateFlow so newly-discovered logos render
        // without waiting for the next emit from storage.
        if (discovered.isNotEmpty() && currentCoroutineContext().isActive) {
            // Re-read the flow instead of reusing the snapshot, so items emitted during the
            // lookups are kept and matched by localId.
            val current = flow.value
            flow.value = current.map { item ->
                val newLogo = discovered[item.localId]
                if (newLogo != null) item.copy(tmdbLogoUrl = newLogo) else item
            }
        }
    }
}
