package com.jalranor.powtv_mobile.data.trakt

import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

// Repository Trakt : appels réseau via TraktApiService ; nombre de lectures et
// notes de l'utilisateur gardés en StateFlow (clé = tmdbId).
@Singleton
class TraktRepository @Inject constructor(
    internal val api: TraktApiService,
    internal val settingsRepository: SettingsRepository,
    @Named("trakt_client_id") internal val clientId: String,
) {
    /**
     * Keyed by tmdbId. A title missing from the map gives plays 0 and myRating null in
     * fetchTitleStats.
     */
    private val _watchPlays = MutableStateFlow<Map<Int, Int>>(emptyMap())
    private val _userRatings = MutableStateFlow<Map<Int, Int>>(emptyMap())

    // true si un Client ID Trakt est configuré.
    val isConfigured: Boolean get() = clientId.isNotBlank()

    val isAuthenticated: Flow<Boolean> =
        settingsRepository.traktAccessToken().map { !it.isNullOrBlank() }

    val username: Flow<String?> = settingsRepository.traktUsername()

    // Statistiques d'un titre Trakt (tmdbId → note globale, votes, watchers,
    // collections), complétées par la note et le nombre de lectures du compte
    // connecté lus dans les StateFlow déjà remplis.
    suspend fun fetchTitleStats(isMovie: Boolean, tmdbId: Int): Result<TitleStats> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Inside runCatching, every error() here and every API exception becomes a
                // Result.failure rather than propagating.
                if (!isConfigured) error("Identifiants Trakt manquants")
                val type = if (isMovie) "movie" else "show"
                val pathType = if (isMovie) "movies" else "shows"
                // 1) résout le tmdbId en identifiants Trakt du titre.
                val ids = api.searchByTmdb(tmdbId, type, clientId)
                    .firstNotNullOfOrNull { if (isMovie) it.movie?.ids else it.show?.ids }
                    ?: error("Titre introuvable sur Trakt")
                // The slug is preferred. The numeric Trakt id is the fallback path segment, and
                // the call fails only when both are null.
                val slug = ids.slug ?: ids.trakt?.toString() ?: error("Identifiant Trakt manquant")
                // 2) lit les données GLOBALES (rating/votes + agrégats watchers /
                //    collections) avec les credentials APP ; best-effort, l'échec
                //    d'un appel n'invalide pas les autres.
                val summary = runCatching { api.summary(pathType, slug, clientId) }.getOrNull()
                // Each call is wrapped separately, so a failing stats call leaves watchers and
                // collections null while rating and votes stay filled.
                val stats = runCatching { api.stats(pathType, slug, clientId) }.getOrNull()
                // 3) lit la part propre au compte connecté depuis les StateFlow,
                //    sans appel de plus.
                TitleStats(
                    rating = summary?.rating,
                    votes = summary?.votes,
                    watchers = stats?.watchers,
                    collections = stats?.favorited ?: stats?.recommended,
                    myRating = _userRatings.value[tmdbId],
                    plays = _watchPlays.value[tmdbId] ?: 0,
                )
            }
        }

    companion object

    private suspend fun authedPost(
        call: suspend (bearer: String) -> Response<ResponseBody>,
    ): Response<ResponseBody> {
        // Reads the current token once. A blank token is treated as signed out, as in
        // isAuthenticated.
        val token = settingsRepository.traktAccessToken().first()
            ?.takeIf { it.isNotBlank() }
            ?: error("Non connecté")
        val res = call(token)
        // On 401, the token is refreshed and the call retried exactly once. The retry's response
        // is returned even if it fails too. If no refreshed token comes back, this throws instead.
        if (res.code() == 401) {
            val refreshed = refreshAccessToken(token) ?: error("Session Trakt expirée")
            return call(refreshed).also { it.errorBody()?.close() }
        }
        res.errorBody()?.close()
        return res
    }

    private fun itemsBody(isMovie: Boolean, tmdbId: Int): TraktItemsRequest {
        // Items are referenced only by tmdb id.
        val ref = TraktItemRef(ids = TraktIds(tmdb = tmdbId))
        return if (isMovie) TraktItemsRequest(movies = listOf(ref))
        else TraktItemsRequest(shows = listOf(ref))
    }

    private fun episodeBody(showTmdbId: Int, season: Int, number: Int): TraktEpisodeHistoryRequest =
        TraktEpisodeHistoryRequest(
            shows = listOf(
                TraktHistoryShow(
                    ids = TraktIds(tmdb = showTmdbId),
                    seasons = listOf(
                        TraktHistorySeason(
                            number = season,
                            episodes = listOf(TraktHistoryEpisode(number = number)),
                        )
                    ),
                )
            )
        )

    private suspend fun postOrThrow(call: suspend (bearer: String) -> Response<ResponseBody>) {
        val res = authedPost(call)
        // Checked after any 401 retry, so the status shown is the final response's.
        if (!res.isSuccessful) error("HTTP ${res.code()}")
    }
}
