package com.jalranor.powtv_mobile.data.trakt

import com.jalranor.powtv_mobile.data.trakt.TraktOutboxAction.*
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class TraktRepository @Inject constructor(
    internal val api: TraktApiService,
    @Named("traktClientId") internal val clientId: String,
) {
    // ── Outbox ───────────────────────────────────────────────────────────── 

    /** Executes one outbox item against the Trakt API. */
    private suspend fun executeOutboxItem(item: TraktOutboxItem) {
        when (item.action) {
            MARK_WATCHED      -> postOrThrow { token -> api.addToHistory(token, clientId, itemsBody(item.isMovie, item.tmdbId)) }
            UNMARK_WATCHED    -> postOrThrow { token -> api.removeFromHistory(token, clientId, itemsBody(item.isMovie, item.tmdbId)) }
            ADD_WATCHLIST     -> postOrThrow { token -> api.addToWatchlist(token, clientId, itemsBody(item.isMovie, item.tmdbId)) }
            REMOVE_WATCHLIST  -> postOrThrow { token -> api.removeFromWatchlist(token, clientId, itemsBody(item.isMovie, item.tmdbId)) }
            RATE -> {
                // A missing rating becomes 1, and any score is clamped to 1..10 before sending, so
                // 0 goes out as 1 and 12 as 10.
                val ref = TraktRatingRef(score = (item.rating ?: 1).coerceIn(1, 10), ids = TraktIds(tmdb = item.tmdbId))
                // Only one of movies or shows is filled, chosen by isMovie, so the same id is
                // never sent under both.
                val body = if (item.isMovie) TraktRatingsRequest(movies = listOf(ref))
                            else TraktRatingsRequest(shows = listOf(ref))
                postOrThrow { token -> api.addRatings(token, clientId, body) }
            }
            REMOVE_RATING -> {
                // Removal carries no score; the entry is picked out by its TMDB id alone.
                val ref = TraktRatingRef(ids = TraktIds(tmdb = item.tmdbId))
                val body = if (item.isMovie) TraktRatingsRequest(movies = listOf(ref))
                            else TraktRatingsRequest(shows = listOf(ref))
                postOrThrow { token -> api.removeRatings(token, clientId, body) }
            }
            // A missing season or episode number is sent as 0 rather than skipping the call.
            MARK_EPISODE_WATCHED   -> postOrThrow { token ->
                api.addEpisodeToHistory(token, clientId,
                    episodeBody(item.tmdbId, item.season ?: 0, item.number ?: 0))
            }
            UNMARK_EPISODE_WATCHED -> postOrThrow { token ->
                api.removeEpisodeFromHistory(token, clientId,
                    episodeBody(item.tmdbId, item.season ?: 0, item.number ?: 0))
            }
        }
    }

}
