package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    private var cacheTrending: MatchCache<MatchedTmdbMovie>? = null
    private var cacheFeatured: MatchCache<MatchedTmdbMovie>? = null
    private var cacheSeries: MatchCache<MatchedTmdbTv>? = null
    private var cacheFeaturedTv: MatchCache<MatchedTmdbTv>? = null

    private val repository: PlaylistRepository
    private val tmdbRepository: TmdbRepository

    private var rawTrending: List<TmdbMovie> = emptyList()
    private var rawFeatured: List<TmdbMovie> = emptyList()
    private var rawTrendingTv: List<com.jalranor.powtv_mobile.data.model.TmdbTv> = emptyList()
    private var rawFeaturedTv: List<com.jalranor.powtv_mobile.data.model.TmdbTv> = emptyList()
    private val _tmdbTrendingMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    private val _tmdbTrendingSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    private val _tmdbFeaturedMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    private val _tmdbFeaturedSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    private val FULL_LIMIT: Int

    private val translationBudget: AtomicInteger

    private suspend fun rematchTmdb(profileId: String) {
        val prevTrending = cacheTrending
        val prevFeatured = cacheFeatured
        val prevSeries = cacheSeries
        val prevFeaturedTv = cacheFeaturedTv

        val ok1 = prevTrending.isValid(
            profileId
        )
        val ok2 = prevFeatured.isValid(
            profileId
        )
        val ok3 = prevSeries.isValid(
            profileId
        )
        val ok4 = prevFeaturedTv.isValid(
            profileId
        )
        // A row is emitted from cache only when its cache is valid and non-null. If the cached
        // items are null, the current flow value is left as it is.
        if (ok1 && prevTrending != null) {
            prevTrending.items?.let { _tmdbTrendingMovies.value = it }
        }
        if (ok2 && prevFeatured != null) {
            prevFeatured.items?.let { _tmdbFeaturedMovies.value = it }
        }
        if (ok3 && prevSeries != null) {
            prevSeries.items?.let { _tmdbTrendingSeries.value = it }
        }
        if (ok4 && prevFeaturedTv != null) {
            prevFeaturedTv.items?.let { _tmdbFeaturedSeries.value = it }
        }

        // The rematch runs in a separate coroutine, so this function returns before the stale rows
        // are emitted. Inside it, the rows are matched one after another in this order.
        if (!(ok1 && ok2 && ok3 && ok4)) {
            // Only the rows whose cache is stale are matched again
            viewModelScope.launch {
                if (!ok1) {
                    _tmdbTrendingMovies.value = matchMoviesSlice(
                        rawTrending,
                        profileId,
                        FULL_LIMIT
                    )
                }
                if (!ok2) {
                    _tmdbFeaturedMovies.value = matchMoviesSlice(
                        rawFeatured,
                        profileId,
                        FULL_LIMIT
                    )
                }
                if (!ok3) {
                    _tmdbTrendingSeries.value = matchSeriesSlice(
                        rawTrendingTv,
                        profileId,
                        FULL_LIMIT
                    )
                }
                if (!ok4) {
                    _tmdbFeaturedSeries.value = matchSeriesSlice(
                        rawFeaturedTv,
                        profileId,
                        FULL_LIMIT
                    )
                }
            }
        }
    }

    /**
     * Each call spends budget even when it then finds nothing. Once the counter reaches zero, it
     * keeps going negative and every later call returns null without a network lookup.
     */
    private suspend fun matchViaTranslations(type: StreamType, tmdbId: Int, year: Int?, profileId: String): PlaylistItem? {
        // Each lookup spends one unit of the translation budget
        if (translationBudget.getAndDecrement() <= 0) return null

        // Both a thrown exception and a failed Result collapse to null here, so any error simply
        // means no match.
        val candidates = runCatching {
            (if (type == StreamType.MOVIE) tmdbRepository.getMovieTitleCandidates(tmdbId, null) else tmdbRepository.getTvTitleCandidates(
                tmdbId,
                null
            )).getOrNull()
        }.getOrNull()
        if (candidates.isNullOrEmpty()) return null

        // Caps the titles passed to the repository at 40, however many candidates come back.
        val titles = candidates.take(40)
        val lang = getPreferLanguage()
        return repository.findBestMatchByAnyTitle(type, titles, lang, year, profileId, tmdbId, true)
    }

    private suspend fun topUpMoviesTo10(
        current: List<MatchedTmdbMovie>,
        profileId: String,
        rawFeatured: List<TmdbMovie>
    ): List<MatchedTmdbMovie> {
        // Nothing is trimmed, so the result can go past 10. Once it reaches 10, no further sources
        // are tried.
        if (current.size >= 10) return current
        var result = current

        if (rawFeatured.isNotEmpty()) {
            // Only ids already in the result are filtered out. The newly matched list is not
            // deduplicated against itself.
            val existingIds = current.map { it.localId }.toHashSet()
            val featuredMatched = matchMoviesSlice(
                source = rawFeatured,
                profileId = profileId,
                limit = FULL_LIMIT
            ).filter { it.localId !in existingIds }
            result = result + featuredMatched
        }
        if (result.size >= 10) return result

        val nowPlaying = tmdbRepository.getNowPlayingMovies().getOrNull() ?: emptyList()

        if (nowPlaying.isEmpty()) return result

        val existingIds2 = result.map { it.localId }.toHashSet()
        val npMatched = matchMoviesSlice(
            source = nowPlaying,
            profileId = profileId,
            limit = FULL_LIMIT
        ).filter { it.localId !in existingIds2 }

        return result + npMatched
    }

    /**
     * Matching runs on the Default dispatcher. Items are processed in order, and unmatched items
     * are dropped, so the output can be shorter than the limit.
     */
    private suspend fun matchMoviesSlice(source: List<TmdbMovie>, profileId: String, limit: Int): List<MatchedTmdbMovie> = kotlinx.coroutines.withContext(Dispatchers.Default) {
        val out = mutableListOf<MatchedTmdbMovie>()
        val pref = getPreferLanguage()

        for (item in source.take(limit)) {
            // The year is the first four characters of the date, so "2019-05-03" gives "2019". A
            // non-numeric prefix becomes a null year for matching, but the raw text is still
            // stored.
            val year = item.releaseDate?.take(4)
            val matched = repository.findBestMatchMovie(
                tmdbId = item.id,
                rawFeatured = item.title,
                rawOriginal = item.originalTitle,
                year = year?.toIntOrNull(),
                preferLanguage = pref,
                profileId = profileId,
                tmdbMovieId = item.id
            ) ?: matchViaTranslations(
                StreamType.MOVIE,
                item.id,
                year?.toIntOrNull(),
                profileId
            )
            if (matched != null) {
                out += MatchedTmdbMovie(item.id, matched.channelNumber, matched.categoryId, matched.name, year, item.posterPath, item, StreamType.MOVIE)
            }
        }

        out
    }

    private suspend fun matchSeriesSlice(source: List<com.jalranor.powtv_mobile.data.model.TmdbTv>, profileId: String, limit: Int): List<MatchedTmdbTv> = kotlinx.coroutines.withContext(Dispatchers.Default) {
        val out = mutableListOf<MatchedTmdbTv>()
        val pref = getPreferLanguage()

        for (item in source.take(limit)) {
            val year = item.firstAirDate?.take(4)
            val matched = repository.findBestMatchSeries(
                tmdbId = item.id,
                rawFeatured = item.name,
                rawOriginal = item.originalName,
                year = year?.toIntOrNull(),
                preferLanguage = pref,
                profileId = profileId
            ) ?: matchViaTranslations(StreamType.SERIES, item.id, year?.toIntOrNull(), profileId)
            if (matched != null) {
                // The TV item is wrapped in a TmdbMovie so both row types carry the same detail
                // type.
                val movie = TmdbMovie(item.id, item.name, item.originalName, item.overview, item.posterPath, item.backdropPath, item.firstAirDate, item.voteAverage, item.popularity)
                // A blank matched name falls back to the TMDB name.
                out += MatchedTmdbTv(item.id, matched.channelNumber, matched.name.ifBlank { item.name }, year, item.posterPath, movie, StreamType.SERIES)
            }
        }

        out
    }

    private fun prefetchTmdbBundles() {
        viewModelScope.launch(Dispatchers.IO) {
            // Trending ids come first, so featured ids get in only when trending has fewer than
            // six distinct ids. For TV, up to 8 distinct ids are capped at 6, so at most 2
            // featured ones get through.
            val movieIds = (rawTrending.take(6) + rawFeatured.take(6)).map { it.id }.distinct().take(6)

            val tvIds = (rawTrendingTv.take(4) + rawFeaturedTv.take(4)).map { it.id }.distinct().take(6)

            // Bundles are fetched one at a time with a 60 ms pause between them, and the results
            // are not kept here.
            for (id in movieIds) {
                tmdbRepository.getMovieBundle(id)
                delay(60)
            }
            for (id in tvIds) {
                tmdbRepository.getTvBundle(id)
                delay(60)
            }
        }
    }
}
