package com.jalranor.powtv_mobile.data.trakt

import android.util.Log
import com.jalranor.powtv_mobile.BuildConfig
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import java.util.Locale
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

@Singleton
class TraktRepository @Inject constructor(
    internal val api: TraktApiService,
    internal val settingsRepository: SettingsRepository,
    @param:Named(BuildConfig.TRAKT_CLIENT_ID) internal val clientId: String,
) {
    private val _watchedEpisodesByShow = MutableStateFlow<Map<Int, Set<EpisodeKey>>>(emptyMap())

    /** Retire l'épisode de l'état local, puis pousse (ou met en file) la suppression côté Trakt. */
    suspend fun unmarkEpisodeWatched(showTmdbId: Int, season: Int, number: Int): Result<Unit> = withContext(Dispatchers.IO) {
        // The episode is removed locally before the push, so local state changes whatever the push
        // result. A show left with no episodes keeps an empty set rather than losing its key.
        val current = _watchedEpisodesByShow.value
        _watchedEpisodesByShow.value =
            current + (showTmdbId to (current[showTmdbId].orEmpty() - EpisodeKey(season, number)))

        pushOrEnqueue(
            TraktOutboxItem(
                action = TraktOutboxAction.UNMARK_EPISODE_WATCHED,
                showTmdbId = showTmdbId,
                seasonNumber = season,
                episodeNumber = number,
            ),
        )
    }

    /**
     * A blank token counts as disconnected, the same as null.
     */
    suspend fun isConnected(): Boolean =
        !settingsRepository.traktAccessToken().first().isNullOrBlank()

    /** État de connexion suivi en direct à partir du jeton stocké. */
    fun isConnectedFlow(): Flow<Boolean> =
        settingsRepository.traktAccessToken().map { !it.isNullOrBlank() }

    /** [progressPercent] est sur 0..100 ; il est borné à cet intervalle avant l'envoi. */
    suspend fun scrobble(action: String, target: ScrobbleTarget, progressPercent: Double): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A missing configuration or an absent or blank token yields a successful Result with
            // no network call.
            if (!isConfigured()) return@runCatching
            val token = settingsRepository.traktAccessToken().first()
            if (token.isNullOrBlank()) return@runCatching
            val body = buildScrobbleBody(target, progressPercent)

            var response = api.scrobble(action, "Bearer $token", clientId, body)
            // On a 401 the token is refreshed once and the same body is resent; a second 401 is
            // not retried and fails below as a non-success code. A null refresh result fails with
            // "Session Trakt expirée".
            if (response.code() == 401) {
                val newToken = refreshAccessToken(token)
                    ?: error("Session Trakt expirée")
                response = api.scrobble(action, "Bearer $newToken", clientId, body)
            }
            // The log shows the unclamped value. Locale.US keeps '.' as the decimal separator,
            // e.g. "42.5".
            Log.i(
                "TraktScrobble",
                "$action ${describeTarget(target)} progress=${"%.1f".format(Locale.US, progressPercent)} http=${response.code()}",
            )
            // The error body is closed without being read, so the response is released even on
            // failure.
            response.errorBody()?.close()
            if (!response.isSuccessful) error("Scrobble échoué (${response.code()})")
            // Après un stop, on demande une resynchronisation de la vue globale.
            if (action == "stop") requestSyncSoon()
        }
    }

    private fun describeTarget(t: ScrobbleTarget): String = when (t) {
        is ScrobbleTarget.Movie -> "movie tmdb=${t.tmdbId}"
        is ScrobbleTarget.Episode -> "episode show=${t.showTmdbId} s${t.season}e${t.number}"
    }

    private fun buildScrobbleBody(target: ScrobbleTarget, progress: Double): TraktScrobbleRequest {
        // For example, 104.3 is sent as 100.0 and -2.0 as 0.0.
        val clamped = progress.coerceIn(0.0, 100.0)
        return when (target) {
            is ScrobbleTarget.Movie -> TraktScrobbleRequest(
                movie = TraktMediaRef(TraktIds(target.tmdbId)),
                progress = clamped,
            )
            is ScrobbleTarget.Episode -> TraktScrobbleRequest(
                show = TraktMediaRef(TraktIds(target.showTmdbId)),
                episode = TraktEpisodeRef(target.season, target.number),
                progress = clamped,
            )
        }
    }

    companion object
}
