package com.jalranor.powtv_mobile.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.jalranor.powtv_mobile.core.BuildConfig
import com.jalranor.powtv_mobile.data.api.TmdbApiService
import com.jalranor.powtv_mobile.data.model.TmdbImage
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbSeasonDetails
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.util.AppLanguages
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.reflect.Type
import java.text.Normalizer
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.flow.first

/**
 * Accès TMDB : recherche par titre et année, listes (tendances, populaires, à l'affiche),
 * détails, logos et titres traduits. Les réponses restent [CACHE_TTL_MS] par langue dans le
 * DataStore tmdb_cache, avec la langue des logos ([consumeLogoLanguageChange]).
 *
 * Every public call returns a [Result]: HTTP and network errors become failures, never throws.
 */
@Singleton
class TmdbRepository @Inject constructor(
    internal val api: TmdbApiService,
    @Named("tmdb_cache") private val cacheDataStore: DataStore<Preferences>,
    @Suppress("UNUSED_PARAMETER") @ApplicationContext context: Context,
) {

    /** Scores a search candidate: an exact title sorts first, then the higher total. */
    internal data class CandidateScore(
        val exact: Boolean,
        val total: Int,
    )

    /** TMDB language tag of the app UI ("fr-FR", "en-US", …), read on every call. */
    internal val uiLanguage: String
        get() = AppLanguages.tmdbTag()

    private val apiKey: String
        get() = BuildConfig.TMDB_API_KEY

    private val gson = Gson()

    private val movieCandidateOrder: Comparator<Pair<TmdbMovie, CandidateScore>> =
        MoviePopularityComparator(MovieVoteCountComparator(MovieTotalComparator(MovieExactComparator())))
    private val tvCandidateOrder: Comparator<Pair<TmdbTv, CandidateScore>> =
        TvPopularityComparator(TvVoteCountComparator(TvTotalComparator(TvExactComparator())))

    // --- Search ---

    /**
     * Best TMDB movie for a playlist title, or a success holding null when nothing plausible was
     * found. [forceRefresh] skips the remembered result of an earlier search.
     */
    suspend fun findMovieByTitleAndYear(title: String, year: Int?, forceRefresh: Boolean = false): Result<TmdbMovie?> {
        val cleanTitle = title.trim()
        if (cleanTitle.isBlank()) return Result.success(null)
        val key = "$cleanTitle|$year|$uiLanguage"
        if (forceRefresh) cacheDataStore.edit { invalidateCacheKeyPreferences(it, "movie_search|$key") }
        return cached("movie_search|$key", TmdbMovieTypeToken().type) { findMovieByTitleAndYearSearch(this, cleanTitle, apiKey, year) }
    }

    /** Series counterpart of [findMovieByTitleAndYear]. */
    suspend fun findTvByTitleAndYear(title: String, year: Int?, forceRefresh: Boolean = false): Result<TmdbTv?> {
        val cleanTitle = title.trim()
        if (cleanTitle.isBlank()) return Result.success(null)
        val key = "$cleanTitle|$year|$uiLanguage"
        if (forceRefresh) cacheDataStore.edit { invalidateCacheKeyPreferences(it, "tv_search|$key") }
        return cached("tv_search|$key", TmdbTvTypeToken().type) { findTvCandidate(cleanTitle, apiKey, year) }
    }

    /**
     * The title variants searched for [title], the cleaned title first: without bracketed parts,
     * then without a subtitle after ":" or " - ".
     */
    internal fun buildQueryVariants(title: String): List<String> {
        val base = title.trim().replace(WHITESPACE, " ")
        val noBrackets = base.replace(BRACKETED, " ").replace(WHITESPACE, " ").trim()
        val mainTitle = noBrackets.split(SUBTITLE_SEPARATOR, limit = 2).first().trim()
        return listOf(base, noBrackets, mainTitle).filter { it.isNotBlank() }.distinct()
    }

    /** Highest-ranked plausible movie among [candidates] for [query] and [year], or null. */
    internal fun pickBestMovieCandidate(query: String, year: Int?, candidates: List<TmdbMovie>): TmdbMovie? {
        if (query.isBlank()) return null
        return candidates
            .mapNotNull { movie ->
                val movieYear = yearOf(movie.releaseDate)
                val titles = listOf(movie.title, movie.originalTitle)
                if (titles.none { isPlausibleMatch(query, year, it, movieYear) }) null
                else movie to scoreCandidate(query, year, titles, movieYear)
            }
            .sortedWith(movieCandidateOrder)
            .firstOrNull()
            ?.first
    }

    /** Highest-ranked plausible series among [candidates] for [query] and [year], or null. */
    internal fun pickBestTvCandidate(query: String, year: Int?, candidates: List<TmdbTv>): TmdbTv? {
        if (query.isBlank()) return null
        return candidates
            .mapNotNull { tv ->
                val tvYear = yearOf(tv.firstAirDate)
                val titles = listOf(tv.name, tv.originalName)
                if (titles.none { isPlausibleMatch(query, year, it, tvYear) }) null
                else tv to scoreCandidate(query, year, titles, tvYear)
            }
            .sortedWith(tvCandidateOrder)
            .firstOrNull()
            ?.first
    }

    /** True when both titles are the same once case, accents and punctuation are ignored. */
    fun isExactTitleMatch(query: String, candidateTitle: String?): Boolean {
        val q = normalize(query)
        return q.isNotEmpty() && candidateTitle != null && q == normalize(candidateTitle)
    }

    /**
     * Whether [candidateTitle] can be the title searched as [query]: years more than one apart
     * reject it; otherwise the titles must be equal, contain one another, or share most words.
     */
    fun isPlausibleMatch(query: String, queryYear: Int?, candidateTitle: String?, candidateYear: Int?): Boolean {
        if (queryYear != null && candidateYear != null && abs(queryYear - candidateYear) > 1) return false
        val q = normalize(query)
        val c = normalize(candidateTitle.orEmpty())
        if (q.isEmpty() || c.isEmpty()) return false
        if (q == c || " $q ".contains(" $c ") || " $c ".contains(" $q ")) return true
        return wordOverlap(q, c) >= PLAUSIBLE_OVERLAP
    }

    private fun scoreCandidate(query: String, year: Int?, titles: List<String?>, candidateYear: Int?): CandidateScore {
        val exact = titles.any { isExactTitleMatch(query, it) }
        val q = normalize(query)
        val similarity = titles.maxOf { title ->
            val c = normalize(title.orEmpty())
            if (c.isEmpty()) 0 else if (q == c) 100 else (wordOverlap(q, c) * 90).toInt()
        }
        val yearScore = when {
            year == null || candidateYear == null -> 0
            year == candidateYear -> 30
            else -> 10
        }
        return CandidateScore(exact, similarity + yearScore)
    }

    // --- Lists ---

    suspend fun getTrendingMovies(): Result<List<TmdbMovie>> {
        val lang = uiLanguage
        return cached("movies|trending|$lang", TrendingMoviesTypeToken().type) { TrendingMoviesFetcher(this, apiKey, lang).fetch() }
    }

    suspend fun getPopularMovies(): Result<List<TmdbMovie>> {
        val lang = uiLanguage
        return cached("movies|popular|$lang", PopularMoviesTypeToken().type) { PopularMoviesFetcher(this, apiKey, lang).fetch() }
    }

    suspend fun getNowPlayingMovies(): Result<List<TmdbMovie>> {
        val lang = uiLanguage
        return cached("movies|now_playing|$lang", NowPlayingMoviesToken().type) { NowPlayingMoviesFetcher(this, apiKey, lang).fetch() }
    }

    suspend fun getTrendingTv(): Result<List<TmdbTv>> {
        val lang = uiLanguage
        return cached("tv|trending|$lang", TrendingTvTypeToken().type) { TrendingTvFetcher(this, apiKey, lang).fetch() }
    }

    suspend fun getPopularTv(): Result<List<TmdbTv>> {
        val lang = uiLanguage
        return cached("tv|popular|$lang", PopularTvTypeToken().type) { PopularTvFetcher(this, apiKey, lang).fetch() }
    }

    suspend fun getOnTheAirTv(): Result<List<TmdbTv>> {
        val lang = uiLanguage
        return cached("tv|on_the_air|$lang", OnTheAirTvTypeToken().type) { OnTheAirTvFetcher(this, apiKey, lang).fetch() }
    }

    // --- Details ---

    /** Details (English overview when the localized one is empty), cast, similar and videos. */
    suspend fun getMovieBundle(movieId: Int): Result<TmdbMovieBundle> {
        val lang = uiLanguage
        return cached("movie_bundle|$movieId|$lang", MovieBundleTypeToken().type) { MovieBundleLoader(lang, this, movieId, apiKey)() }
    }

    /** Rating, cast, similar and videos only. */
    suspend fun getMovieLightBundle(movieId: Int): Result<TmdbMovieLightBundle> {
        val lang = uiLanguage
        return cached("movie_light|$movieId|$lang", MovieLightBundleTypeToken().type) { movieLightBundle(this, movieId, apiKey, lang) }
    }

    suspend fun getTvBundle(tvId: Int): Result<TmdbTvBundle> {
        val lang = uiLanguage
        return cached("tv_bundle|$tvId|$lang", TvBundleTypeToken().type) { getTvBundle(lang, tvId, apiKey) }
    }

    suspend fun getTvLightBundle(tvId: Int): Result<TmdbTvLightBundle> {
        val lang = uiLanguage
        return cached("tv_light|$tvId|$lang", TvLightBundleTypeToken().type) { fetchTvLightBundle(this, tvId, apiKey, lang) }
    }

    suspend fun getTvSeasonDetails(tvId: Int, seasonNumber: Int): Result<TmdbSeasonDetails> {
        val lang = uiLanguage
        return cached("season|$tvId|$seasonNumber|$lang", TvSeasonDetailsType().type) { fetchTvSeasonDetails(tvId, seasonNumber, apiKey, lang) }
    }

    /** The overview in the UI language, else in English; null when both are empty. */
    suspend fun getMovieOverview(movieId: Int): Result<String?> {
        val lang = uiLanguage
        return cached("overview|movie|$movieId|$lang", String::class.java) { movieOverview(this, movieId, apiKey, lang) }
    }

    suspend fun getTvOverview(tvId: Int): Result<String?> {
        val lang = uiLanguage
        return cached("overview|tv|$tvId|$lang", String::class.java) { fetchTvOverview(tvId, apiKey, lang) }
    }

    // --- Titles ---

    /** [fallback] then the translated titles, see [orderTitlesByLanguage]. */
    suspend fun getMovieTitleCandidates(movieId: Int, fallback: String?): Result<List<String>> {
        val key = "titles|movie|$movieId|$fallback|$uiLanguage"
        return cached(key, MovieTitleCandidatesToken().type) { movieTitleCandidates(this, movieId, apiKey, fallback) }
    }

    suspend fun getTvTitleCandidates(tvId: Int, fallback: String?): Result<List<String>> {
        val key = "titles|tv|$tvId|$fallback|$uiLanguage"
        return cached(key, TvTitleCandidatesType().type) { fetchTvTitleCandidates(tvId, apiKey, fallback) }
    }

    /**
     * [fallback] first, then the (language code, title) [candidates]: UI language, then the
     * languages searched by title, then the others in TMDB order. Duplicates are dropped,
     * ignoring case.
     */
    internal fun orderTitlesByLanguage(fallback: String?, candidates: List<Pair<String, String>>): List<String> {
        val rank = (listOf(uiLanguage) + SEARCH_LANGUAGES).map { it.substringBefore('-').lowercase() }.distinct()
        val ordered = candidates.sortedWith(TitleRankComparator { lang ->
            rank.indexOf(lang.lowercase()).takeIf { it >= 0 } ?: rank.size
        })
        return (listOfNotNull(fallback?.trim()?.takeIf { it.isNotBlank() }) + ordered.map { it.second.trim() })
            .filter { it.isNotBlank() }
            .distinctBy { it.lowercase() }
    }

    // --- Logos ---

    suspend fun getMovieLogoUrl(movieId: Int): Result<String?> =
        cached("logo|movie|$movieId|$uiLanguage", String::class.java) { movieLogoUrl(this, movieId, apiKey) }

    suspend fun getTvLogoUrl(tvId: Int): Result<String?> =
        cached("logo|tv|$tvId|$uiLanguage", String::class.java) { fetchTvLogoUrl(this, tvId, apiKey) }

    /**
     * Full URL of the best logo: UI language first, then English, then a logo without language;
     * the best voted within each. Logos in other languages are not used.
     */
    internal fun pickBestLogo(logos: List<TmdbImage>): String? {
        val ui = uiLanguage.substringBefore('-').lowercase()
        fun rank(logo: TmdbImage): Int = when (logo.iso6391?.lowercase()) {
            ui -> 0
            "en" -> 1
            null, "", "xx" -> 2
            else -> 3
        }
        val best = logos
            .filter { !it.filePath.isNullOrBlank() && rank(it) < 3 }
            .minWithOrNull(compareBy<TmdbImage> { rank(it) }.thenByDescending { it.voteAverage ?: 0.0 })
            ?: return null
        return IMAGE_BASE_URL + best.filePath
    }

    /**
     * True once after the UI language differs from the one the logos were last fetched in (the
     * caller then drops its stored logos); the new language is recorded either way. The first
     * call ever only records it.
     */
    suspend fun consumeLogoLanguageChange(): Boolean {
        val tag = uiLanguage
        var changed = false
        cacheDataStore.edit { prefs ->
            val previous = prefs[LOGO_LANG_TAG_KEY]
            changed = previous != null && previous != tag
            if (previous != tag) consumeLogoLanguageChangeWrite(prefs, LOGO_LANG_TAG_KEY, tag)
        }
        return changed
    }

    // --- Cache ---

    /**
     * Value of [key] kept in the tmdb_cache store while younger than [CACHE_TTL_MS], else [load]
     * stored there with its time (JSON of [type]; a plain string as such; null as [NULL_JSON]);
     * errors become a failure. Each write drops the entries that have expired.
     */
    private suspend fun <T> cached(key: String, type: Type, load: suspend () -> T): Result<T> {
        val jsonKey = stringPreferencesKey("${key}_json")
        val valueKey = stringPreferencesKey("${key}_value")
        val tsKey = longPreferencesKey("${key}_ts")
        val prefs = cacheDataStore.data.first()
        val storedAt = prefs[tsKey]
        if (storedAt != null && System.currentTimeMillis() - storedAt <= CACHE_TTL_MS) {
            @Suppress("UNCHECKED_CAST")
            prefs[valueKey]?.let { return Result.success(it as T) }
            prefs[jsonKey]?.let { json ->
                return Result.success(if (json == NULL_JSON) null as T else gson.fromJson<T>(json, type))
            }
        }
        return try {
            val value = load()
            val now = System.currentTimeMillis()
            cacheDataStore.edit { p ->
                removeExpiredEntries(p, p.asMap().mapNotNull { (k, v) ->
                    k.name.removeSuffix("_ts").takeIf { it != k.name && v is Long && now - v > CACHE_TTL_MS }
                })
                when (value) {
                    is String -> cachedStringWrite(p, valueKey, value, tsKey, now)
                    is List<*> -> cachedListWrite(p, jsonKey, gson, value, type, tsKey, now)
                    null -> cachedObjNullableWrite(p, jsonKey, gson, null, NULL_JSON, type, tsKey, now)
                    else -> cachedObjWrite(p, jsonKey, gson, value, type, tsKey, now)
                }
            }
            Result.success(value)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Title helpers ---

    private fun normalize(input: String): String =
        Normalizer.normalize(input.lowercase(), Normalizer.Form.NFD)
            .replace(DIACRITICS, "")
            .replace("&", " and ")
            .replace(NON_ALPHANUMERIC, " ")
            .trim()
            .replace(WHITESPACE, " ")

    /** Dice coefficient of the word sets of two normalized titles (0.0 to 1.0). */
    private fun wordOverlap(a: String, b: String): Double {
        val wordsA = a.split(' ').filter { it.isNotEmpty() }.toSet()
        val wordsB = b.split(' ').filter { it.isNotEmpty() }.toSet()
        if (wordsA.isEmpty() || wordsB.isEmpty()) return 0.0
        return 2.0 * wordsA.intersect(wordsB).size / (wordsA.size + wordsB.size)
    }

    private fun yearOf(date: String?): Int? = date?.take(4)?.toIntOrNull()

    private companion object {
        /** Six hours, as long as the HTTP cache keeps TMDB responses (di/NetworkModule). */
        const val CACHE_TTL_MS = 6 * 60 * 60 * 1000L

        /** What a cached null is stored as, so that it differs from nothing stored. */
        const val NULL_JSON = "null"
        const val PLAUSIBLE_OVERLAP = 0.6
        val IMAGE_BASE_URL: String get() = ServiceUrls.tmdbImage("w500", "")

        /** The languages searched by title after the UI language (FindMovieByTitleAndYearSearch). */
        val SEARCH_LANGUAGES = listOf("en-US", "fr-FR", "tr-TR", "es-ES", "de-DE", "it-IT")

        val LOGO_LANG_TAG_KEY = stringPreferencesKey("logo_lang_tag")

        val WHITESPACE = Regex("\\s+")
        val BRACKETED = Regex("\\[[^\\]]*]|\\([^)]*\\)")
        val SUBTITLE_SEPARATOR = Regex(":| - ")
        val DIACRITICS = Regex("\\p{Mn}+")
        val NON_ALPHANUMERIC = Regex("[^a-z0-9]+")
    }
}
