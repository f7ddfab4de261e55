package com.jalranor.powtv_mobile.data.trakt

import com.jalranor.powtv_mobile.BuildConfig
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class TraktRepository @Inject constructor(
    internal val api: TraktApiService,
    internal val settingsRepository: SettingsRepository,
) {
    internal val clientId: String = BuildConfig.TRAKT_CLIENT_ID

    private val _watchedTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    private val _watchPlays = MutableStateFlow<Map<Int, Int>>(emptyMap())
    private val _userRatings = MutableStateFlow<Map<Int, Int>>(emptyMap())
    private val _watchedEpisodesByShow = MutableStateFlow<Map<Int, Set<EpisodeKey>>>(emptyMap())
    private val _watchlistTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    private val _watchedMovieTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    private val _watchedShowTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    private val _watchlistMovieTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    private val _watchlistShowTmdbs = MutableStateFlow<Set<Int>>(emptySet())

    /**
     * Initie le flow Device Code. Renvoie le code à saisir par l'utilisateur,
     * à poller ensuite via [pollForToken] jusqu'à autorisation (ou expiration).
     */
    suspend fun requestDeviceCode(): Result<TraktDeviceCodeResponse> = withContext(Dispatchers.IO) {
        runCatching {
            // The throw sits inside runCatching, so the caller gets a failed Result instead of an
            // exception.
            if (!isConfigured()) throw IllegalStateException("missing_credentials")
            api.deviceCode(TraktDeviceCodeRequest(clientId = clientId))
        }
    }

    /**
     * Poll le endpoint /oauth/device/token jusqu'à obtenir un access_token,
     * une expiration, ou un refus. Sur succès : persiste les tokens via
     * [SettingsRepository.setTraktAuth] et renvoie un Result.success(Unit).
     *
     * Respecte `interval` (en secondes) entre chaque tentative avec un
     * `delay()` simple. Abandonne au bout de `expiresIn` secondes.
     */
    suspend fun pollForToken(
        deviceCode: String,
        intervalSec: Int,
        expiresInSec: Int,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            if (!isConfigured()) throw IllegalStateException("missing_credentials")
            // This is an absolute cutoff: an expiresIn of 600 stops polling 600000 ms from now,
            // wherever a poll happens to be.
            val deadline = System.currentTimeMillis() + expiresInSec * 1000L
            // Seconds become milliseconds and are never below one second: 5 gives 5000 ms, and 0
            // or a negative value gives 1000 ms.
            val interval = intervalSec.coerceAtLeast(1).toLong() * 1000L

            while (System.currentTimeMillis() < deadline) {
                // The wait comes before each request, so the first poll is sent one full interval
                // after the start.
                delay(interval)
                val resp = runCatching {
                    api.deviceToken(
                        TraktDeviceTokenRequest(
                            code = deviceCode,
                            clientId = clientId,
                            clientSecret = BuildConfig.TRAKT_CLIENT_SECRET,
                        )
                    )
                }.getOrElse { err ->
                    // Trakt renvoie 400 (pending) / 429 (slow_down) le temps
                    // que le user n'ait pas approuvé — Retrofit lève alors
                    // une HttpException. On retry sans crasher.
                    val status = (err as? retrofit2.HttpException)?.code()
                    // 400, 428 and 429 mean the user has not approved yet, so the loop waits and
                    // polls again; any other error ends polling with a failure.
                    if (status == 400 || status == 428 || status == 429) null
                    else throw err
                } ?: continue

                settingsRepository.setTraktAuth(
                    accessToken = resp.accessToken,
                    refreshToken = resp.refreshToken,
                    expiresAtSec = System.currentTimeMillis() / 1000 + resp.expiresIn,
                    username = null,
                )
                return@runCatching
            }
            // Reached only when the deadline passes with no token, so the Result is a failure.
            throw IllegalStateException("expired")
        }
    }

    /** Efface les tokens persistés. Déconnexion locale (pas de révocation
     *  côté Trakt, ce qui nécessiterait un appel API supplémentaire). */
    suspend fun logout() {
        // Persisted tokens are cleared before memory, so later authenticated calls fail with "Non
        // connecté".
        settingsRepository.setTraktAuth(null, null, null, null)
        // Vide aussi l'état en mémoire pour que l'UI repasse à "rien de coché"
        // sans attendre un prochain refresh.
        _watchedTmdbs.value = emptySet()
        _watchPlays.value = emptyMap()
        _userRatings.value = emptyMap()
        _watchlistTmdbs.value = emptySet()
        _watchedMovieTmdbs.value = emptySet()
        _watchedShowTmdbs.value = emptySet()
        _watchlistMovieTmdbs.value = emptySet()
        _watchlistShowTmdbs.value = emptySet()
        _watchedEpisodesByShow.value = emptyMap()
        // Vide aussi le cache disque ; un échec ici n'empêche pas la déconnexion.
        runCatching { settingsRepository.setTraktCache(null) }
    }


    /**
     * Exécute [call] avec le header Authorization à jour. Si le serveur
     * répond 401 (access_token expiré), renouvelle le token via
     * [refreshAccessToken] puis retente l'appel une fois. Tout autre code
     * d'erreur (ou second 401) propage normalement.
     */
    private suspend fun <T> withAuth(call: suspend (auth: String) -> T): T {
        val bearerToken = settingsRepository.traktAccessToken().first()
        if (bearerToken.isNullOrBlank()) throw IllegalStateException("Non connecté")
        return try {
            call("Bearer $bearerToken")
        } catch (e: retrofit2.HttpException) {
            if (e.code() != 401) throw e
            // A null refresh rethrows the original 401. The retry is outside the try, so a second
            // 401 propagates.
            val fresh = refreshAccessToken(bearerToken) ?: throw e
            call("Bearer $fresh")
        }
    }

    /**
     * Charge la watchlist Trakt (films + séries) et mémorise les `tmdb_id`
     * correspondants. Les entrées sans ID TMDB sont ignorées.
     */
    suspend fun fetchWatchlist(): Result<Watchlist> = withContext(Dispatchers.IO) {
        runCatching {
            // Both lists are fetched before any state changes, so if either call fails the cached
            // sets stay as they were.
            val movies = withAuth { auth -> api.watchlistMovies(auth) }
            val shows = withAuth { auth -> api.watchlistShows(auth) }
            val watchlist = Watchlist(
                movieTmdbIds = movies.mapNotNull { it.movie?.ids?.tmdb },
                showTmdbIds = shows.mapNotNull { it.show?.ids?.tmdb },
            )
            // A TMDB id found in both the movie and show lists appears once in the combined set.
            val now = watchlist.movieTmdbIds + watchlist.showTmdbIds
            _watchlistTmdbs.value = (now.toSet())
            _watchlistMovieTmdbs.value = watchlist.movieTmdbIds.toSet()
            _watchlistShowTmdbs.value = watchlist.showTmdbIds.toSet()
            watchlist
        }
    }

    companion object
}
