package com.jalranor.powtv_mobile.data.repository

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.room.withTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.jalranor.powtv_mobile.data.api.XtreamApiService
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.local.ItemIdentity
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.XtreamCategory
import com.jalranor.powtv_mobile.data.model.XtreamEpisode
import com.jalranor.powtv_mobile.data.model.XtreamLoginResponse
import com.jalranor.powtv_mobile.data.model.XtreamSeriesInfoResponse
import com.jalranor.powtv_mobile.data.model.XtreamStream
import com.jalranor.powtv_mobile.data.model.XtreamVodInfoResponse
import com.jalranor.powtv_mobile.data.parser.M3UParser
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.util.normalizeXtreamBaseUrl
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.io.InputStreamReader
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlin.math.exp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Import des playlists (M3U et Xtream) dans Room, pour [PlaylistRepository].
 *
 * Un seul import de premier plan à la fois (verrou [importMutex]). Un import Xtream peut laisser
 * les types secondaires à un import de fond ([bgImportJob]), signalé par [importFinished].
 * Les lignes sont écrites par lots via un [DifferentialWriter], qui garde le localId, les
 * favoris, la liste perso et le tmdbId des lignes déjà en base.
 */
@Singleton
class PlaylistSyncManager @Inject constructor(
    internal val apiService: XtreamApiService,
    @Named("standard") private val okHttpClient: OkHttpClient,
    @Named("media") private val mediaOkHttpClient: OkHttpClient,
    private val appDatabase: AppDatabase,
    internal val playlistDao: PlaylistDao,
    private val gson: Gson,
    internal val settingsRepository: SettingsRepository,
    private val sessionRepository: SessionRepository,
    @ApplicationContext private val context: Context,
) {
    private val m3uParser = M3UParser()

    // Imports de fond : ils survivent à l'appelant qui les a lancés.
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Un seul import (ou réparation) de premier plan à la fois.
    private val importMutex = Mutex()

    private val _isImporting = MutableStateFlow(false)
    val isImporting: StateFlow<Boolean> = _isImporting.asStateFlow()

    /**
     * Emitted when imported rows reach the database (first batch, end of an import). One
     * buffered slot with DROP_OLDEST keeps tryEmit from failing.
     */
    private val _playlistUpdateEvent = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val playlistUpdateEvent: SharedFlow<Unit> = _playlistUpdateEvent.asSharedFlow()

    // Import de fond des types secondaires Xtream, et son profil.
    @Volatile internal var bgImportJob: Job? = null
    @Volatile internal var bgImportProfileId: String? = null

    // get_series_info, gardé pour les allers-retours fiche ↔ lecteur.
    private val seriesInfoCache = SeriesInfoCache()

    companion object {
        private const val TAG = "PlaylistSyncManager"

        // Lignes par lot d'écriture.
        private const val BATCH_SIZE = 500

        /**
         * Progress between [start] and [end] when the total size is unknown: it rises quickly at
         * first and approaches [end] as [parsed] grows (63 % of the way at 20,000 items).
         */
        fun estimatedFraction(parsed: Int, start: Float, end: Float): Float {
            val inner = 1f - exp(-parsed / 20_000f)
            return (start + (end - start) * inner).coerceIn(0f, 1f)
        }

        /** Rows pulled from the server per stream type, with their share of the progress bar. */
        private val XTREAM_ACTIONS = mapOf(
            StreamType.LIVE to "get_live_streams",
            StreamType.MOVIE to "get_vod_streams",
            StreamType.SERIES to "get_series",
        )
        private val PROGRESS_RANGES = mapOf(
            StreamType.LIVE to (0.10f to 0.40f),
            StreamType.MOVIE to (0.40f to 0.70f),
            StreamType.SERIES to (0.70f to 0.95f),
        )
        private val TYPE_LABELS = mapOf(
            StreamType.LIVE to "des chaînes",
            StreamType.MOVIE to "des films",
            StreamType.SERIES to "des séries",
        )
    }

    // =====================================================================
    // État d'import
    // =====================================================================

    fun markImporting(importing: Boolean) {
        _isImporting.value = importing
    }

    /** Whether a background import of [pid] is running. */
    fun importDeFondEnCours(pid: String): Boolean =
        bgImportJob?.isActive == true && bgImportProfileId == pid

    /** Waits for the background import of [pid], if one is running. */
    suspend fun attendreImportDeFond(pid: String) {
        val job = bgImportJob ?: return
        if (bgImportProfileId == pid) job.join()
    }

    /** End of a background import, whatever its outcome. */
    fun importFinished() {
        bgImportProfileId = null
        markImporting(false)
        _playlistUpdateEvent.tryEmit(Unit)
    }

    /** Active profile id, "" without an active profile. */
    internal suspend fun getProfileId(): String =
        sessionRepository.activeProfile.first()?.id ?: ""

    /** Update interval of [profileId] in hours (24 when the profile is unknown), at least 1. */
    internal suspend fun updateIntervalHoursFor(profileId: String): Int =
        (sessionRepository.profiles.first().find { it.id == profileId }?.updateInterval ?: 24)
            .coerceAtLeast(1)

    /** Xtream base URL with a scheme and a trailing slash, ready for "player_api.php". */
    internal fun formatUrl(baseUrl: String): String {
        val base = normalizeXtreamBaseUrl(baseUrl) ?: baseUrl.trim().trimEnd('/')
        return "$base/"
    }

    internal fun coerceIn01(value: Float): Float = value.coerceIn(0f, 1f)

    /**
     * Type of an Xtream row: the `stream_type` the server gives when it names a known type,
     * otherwise the type of the list the row came from.
     */
    internal fun inferXtreamType(stream: XtreamStream, requested: StreamType): StreamType =
        when (stream.streamType?.trim()?.lowercase()) {
            "live", "created_live", "radio_streams" -> StreamType.LIVE
            "movie" -> StreamType.MOVIE
            "series" -> StreamType.SERIES
            else -> requested
        }

    // =====================================================================
    // M3U
    // =====================================================================

    /**
     * Downloads the M3U playlist at [url] and writes its items for [profileId] (the active profile
     * when null). Without [forceRefresh], nothing is downloaded while the last import of the same
     * URL is younger than the profile's update interval, and the server may answer 304 to the
     * stored ETag. On success the result holds the first items written (one batch at most; empty
     * when nothing was downloaded).
     */
    suspend fun loadM3U(
        url: String,
        profileId: String?,
        forceRefresh: Boolean,
        onProgress: ((ImportProgress) -> Unit)?,
        clearCategoryCache: () -> Unit,
    ): Result<List<PlaylistItem>> = importMutex.withLock {
        withContext(Dispatchers.IO) {
            val pid = profileId ?: getProfileId()
            runCatching {
                val hasItems = playlistDao.countItems(pid) > 0
                if (!forceRefresh && hasItems && isImportFresh(pid, url)) return@runCatching emptyList()
                markImporting(true)
                try {
                    importM3u(url, pid, forceRefresh || !hasItems, onProgress, clearCategoryCache)
                } finally {
                    markImporting(false)
                }
            }
        }
    }

    private suspend fun isImportFresh(profileId: String, url: String): Boolean {
        val lastImport = settingsRepository.getLastImportTimestamp(profileId) ?: return false
        val lastUrl = settingsRepository.getLastImportUrl(profileId)
        val intervalMs = updateIntervalHoursFor(profileId) * 3600 * 1000L
        return lastUrl == url && System.currentTimeMillis() - lastImport < intervalMs
    }

    private suspend fun importM3u(
        url: String,
        pid: String,
        ignoreEtag: Boolean,
        onProgress: ((ImportProgress) -> Unit)?,
        clearCategoryCache: () -> Unit,
    ): List<PlaylistItem> {
        onProgress?.invoke(ImportProgress("Téléchargement…", 0.05f, ImportStage.DOWNLOADING))
        val etag = if (ignoreEtag) null else settingsRepository.getLastImportEtag(pid)
        val request = Request.Builder().url(url).apply {
            if (!etag.isNullOrBlank()) header("If-None-Match", etag)
        }.build()
        mediaOkHttpClient.newCall(request).execute().use { response ->
            if (response.code == 304) {
                // Inchangée depuis le dernier import.
                settingsRepository.setLastImportTimestamp(pid, System.currentTimeMillis())
                onProgress?.invoke(ImportProgress("", 1f, ImportStage.FINISHED))
                return emptyList()
            }
            if (!response.isSuccessful) throw IOException("M3U HTTP ${response.code}")
            val body = response.body ?: throw IOException("M3U sans contenu")
            val totalBytes = body.contentLength().takeIf { it > 0 }
            val writer = DifferentialWriter(appDatabase, playlistDao, playlistDao.getProfileIdentities(pid))
            val firstItems = ArrayList<PlaylistItem>()
            var parsed = 0
            var bytesRead = 0L
            var lastEmitMs = 0L
            onProgress?.invoke(ImportProgress("Lecture de la playlist…", 0.1f, ImportStage.READING))
            val stream = ProgressInputStream(body.byteStream()) { bytesRead = it }
            m3uParser.parseStreaming(stream) { parsedItem ->
                val item = parsedItem.copy(profileId = pid)
                val outcome = writer.add(item)
                if (!outcome.accepted) return@parseStreaming
                parsed++
                if (firstItems.size < BATCH_SIZE) firstItems += item
                if (outcome.flushed) {
                    currentCoroutineContext().ensureActive()
                    if (writer.flushCount == 1) _playlistUpdateEvent.tryEmit(Unit)
                    val now = SystemClock.elapsedRealtime()
                    if (onProgress != null && now - lastEmitMs >= 750L) {
                        lastEmitMs = now
                        val frac = if (totalBytes != null) {
                            coerceIn01(0.1f + 0.85f * coerceIn01(bytesRead.toFloat() / totalBytes))
                        } else {
                            estimatedFraction(parsed, 0.1f, 0.95f)
                        }
                        onProgress(ImportProgress("Import… $parsed", frac, ImportStage.IMPORTING, count = parsed))
                    }
                }
            }
            onProgress?.invoke(ImportProgress("Finalisation…", 0.97f, ImportStage.FINALIZING, count = parsed))
            // A playlist that yields no item leaves the stored copy in place.
            writer.finish(deleteMissing = parsed > 0)
            settingsRepository.setLastImportTimestamp(pid, System.currentTimeMillis())
            settingsRepository.setLastImportUrl(pid, url)
            response.header("ETag")?.let { settingsRepository.setLastImportEtag(pid, it) }
            clearCategoryCache()
            _playlistUpdateEvent.tryEmit(Unit)
            onProgress?.invoke(ImportProgress("", 1f, ImportStage.FINISHED, count = parsed))
            return firstItems
        }
    }

    /**
     * Imports the extra M3U sources of the Xtream profile [pid] (rows marked with the source URL
     * in urlTvgLogo and no xtreamServer). Rows of sources that are gone are deleted, unless a
     * source failed to download.
     */
    suspend fun importExtraM3uSourcesForXtream(pid: String) {
        val sources = sessionRepository.profiles.first().find { it.id == pid }?.extraM3uSources.orEmpty()
            .filter { it.url.isNotBlank() }
        if (sources.isEmpty()) {
            playlistDao.clearProfileExtraSources(pid)
            return
        }
        val writer = DifferentialWriter(appDatabase, playlistDao, playlistDao.getExtraSourceIdentities(pid))
        var allRead = true
        for (source in sources) {
            try {
                mediaOkHttpClient.newCall(Request.Builder().url(source.url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
                    m3uParser.parseStreaming(body.byteStream()) { item ->
                        writer.add(item.copy(profileId = pid, urlTvgLogo = source.url, source = source.name))
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                allRead = false
                Log.w(TAG, "Source M3U supplémentaire illisible : ${source.name}", e)
            }
        }
        writer.finish(deleteMissing = allRead)
    }

    // =====================================================================
    // Xtream
    // =====================================================================

    /** Logs in and runs a full Xtream import for [profileId] (the active profile when null). */
    suspend fun loginXtream(
        baseUrl: String,
        username: String,
        pass: String,
        profileId: String?,
        onProgress: ((ImportProgress) -> Unit)?,
        clearCategoryCache: () -> Unit,
        allForeground: Boolean,
    ): Result<XtreamLoginResponse> = importMutex.withLock {
        withContext(Dispatchers.IO) {
            loginXtreamLocked(
                baseUrl, username, pass, profileId ?: getProfileId(), onProgress, clearCategoryCache,
                fullRefresh = true, allForeground = allForeground
            )
        }
    }

    /** Imports the Xtream playlist unless the stored copy is complete and fresh. */
    suspend fun refreshXtreamIfNeeded(
        baseUrl: String,
        username: String,
        pass: String,
        profileId: String?,
        forceRefresh: Boolean,
        onProgress: ((ImportProgress) -> Unit)?,
        clearCategoryCache: () -> Unit,
        allForeground: Boolean,
    ): Result<Unit> = importMutex.withLock {
        withContext(Dispatchers.IO) {
            refreshXtreamIfNeededLocked(
                profileId, forceRefresh, baseUrl, username, pass, onProgress ?: {}, clearCategoryCache,
                allForeground
            )
        }
    }

    /**
     * Categories, then the streams of each type. The first type (live) is imported in the
     * foreground; the others too when [allForeground], otherwise in a background job that ends
     * with [importFinished]. Without [fullRefresh], only the types that have no row yet are
     * downloaded.
     */
    internal suspend fun syncXtream(
        url: String,
        baseUrl: String,
        username: String,
        pass: String,
        profileId: String,
        onProgress: ((ImportProgress) -> Unit)?,
        onClearCache: (() -> Unit)?,
        fullRefresh: Boolean,
        allForeground: Boolean,
    ) {
        // Un seul import de fond à la fois : le précédent est arrêté.
        bgImportJob?.cancelAndJoin()
        markImporting(true)
        var handedToBackground = false
        try {
            val base = formatUrl(baseUrl).trimEnd('/')
            val playerApiUrl = url.toHttpUrlOrNull()?.newBuilder()
                ?.addQueryParameter("username", username)
                ?.addQueryParameter("password", pass)
                ?.build()?.toString()
                ?: throw IOException("URL Xtream invalide : $url")
            val (liveCats, vodCats, seriesCats) = coroutineScope {
                fetchXtreamCategories(this@PlaylistSyncManager, playerApiUrl, username, pass)
            }
            val liveCatMap = liveCats.toNameMap()
            val vodCatMap = vodCats.toNameMap()
            val seriesCatMap = seriesCats.toNameMap()
            val progress: (ImportProgress) -> Unit = { onProgress?.invoke(it) }

            importOneType(
                StreamType.LIVE, profileId, playerApiUrl, base, username, pass,
                liveCatMap, vodCatMap, seriesCatMap, progress, fullRefresh, foreground = true
            )
            val secondaryTypes = listOf(StreamType.MOVIE, StreamType.SERIES)
            settingsRepository.setLastImportTimestamp(profileId, System.currentTimeMillis())
            settingsRepository.setLastImportUrl(profileId, baseUrl)
            if (allForeground) {
                for (type in secondaryTypes) {
                    importOneType(
                        type, profileId, playerApiUrl, base, username, pass,
                        liveCatMap, vodCatMap, seriesCatMap, progress, fullRefresh, foreground = true
                    )
                }
                importExtraM3uSourcesForXtream(profileId)
                onClearCache?.invoke()
                _playlistUpdateEvent.tryEmit(Unit)
                progress(ImportProgress("", 1f, ImportStage.FINISHED))
            } else {
                onClearCache?.invoke()
                _playlistUpdateEvent.tryEmit(Unit)
                progress(ImportProgress("", 1f, ImportStage.BACKGROUND))
                bgImportProfileId = profileId
                handedToBackground = true
                bgImportJob = syncScope.launch {
                    importSecondaryTypes(
                        secondaryTypes, this@PlaylistSyncManager, profileId, onClearCache, fullRefresh,
                        liveCatMap, vodCatMap, seriesCatMap, progress, playerApiUrl, base, username, pass
                    )
                }
            }
        } finally {
            if (!handedToBackground) markImporting(false)
        }
    }

    private fun List<XtreamCategory>.toNameMap(): Map<String, String> {
        val out = HashMap<String, String>(size)
        for (category in this) {
            // Gson may leave these null despite their types.
            val id: String? = category.categoryId
            val name: String? = category.categoryName
            if (id != null && name != null) out[id] = name
        }
        return out
    }

    /**
     * Streams the rows of [type] from player_api.php into the database through
     * [processXtreamStream] and a [DifferentialWriter] over the profile's Xtream rows of that
     * type. Rows the server no longer lists are deleted once the whole list has been read.
     */
    internal suspend fun importOneType(
        type: StreamType,
        pid: String,
        playerApiUrl: String,
        base: String,
        username: String,
        pass: String,
        liveCatMap: Map<String, String>,
        vodCatMap: Map<String, String>,
        seriesCatMap: Map<String, String>,
        onProgress: (ImportProgress) -> Unit,
        fullRefresh: Boolean,
        foreground: Boolean,
    ) = withContext(Dispatchers.IO) {
        if (!fullRefresh && playlistDao.countXtreamItemsByType(type, pid) > 0) return@withContext
        val (progressStart, progressEnd) = PROGRESS_RANGES.getValue(type)
        val label = TYPE_LABELS.getValue(type)
        val categoryNameById = when (type) {
            StreamType.LIVE -> liveCatMap
            StreamType.MOVIE -> vodCatMap
            StreamType.SERIES -> seriesCatMap
        }
        onProgress(ImportProgress("Téléchargement $label…", progressStart, ImportStage.DOWNLOADING, kind = type))
        val request = Request.Builder().url("$playerApiUrl&action=${XTREAM_ACTIONS.getValue(type)}").build()
        mediaOkHttpClient.newCall(request).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) throw IOException("Xtream ${type.name} HTTP ${response.code}")
            val totalBytes = body.contentLength().takeIf { it > 0 }
            val writer = DifferentialWriter(appDatabase, playlistDao, playlistDao.getXtreamIdentities(type, pid))
            val skippedCount = Ref.IntRef()
            val parsedCount = Ref.IntRef()
            val firstBatchEmitted = Ref.BooleanRef()
            val lastEmitMs = Ref.LongRef()
            val bytesRead = Ref.LongRef()
            val stream = ProgressInputStream(body.byteStream()) { bytesRead.element = it }
            JsonReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                reader.isLenient = true
                // Some servers answer an object or nothing instead of an empty list.
                if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                    Log.w(TAG, "Réponse ${type.name} sans liste, type ignoré")
                    return@withContext
                }
                reader.beginArray()
                while (reader.hasNext()) {
                    val row = gson.fromJson<XtreamStream>(reader, XtreamStream::class.java)
                    if (row == null) {
                        skippedCount.element += 1
                        continue
                    }
                    processXtreamStream(
                        stream = row, skippedCount = skippedCount, streamType = type, base = base,
                        username = username, pass = pass, profileId = pid, writer = writer,
                        parsedCount = parsedCount, firstBatchEmitted = firstBatchEmitted,
                        onFirstBatchCommitted = { _playlistUpdateEvent.tryEmit(Unit) },
                        lastEmitMs = lastEmitMs, onProgress = onProgress, progressLabel = label,
                        totalBytes = totalBytes, progressStart = progressStart, progressEnd = progressEnd,
                        categoryNameById = categoryNameById, bytesRead = bytesRead
                    )
                    if (parsedCount.element % BATCH_SIZE == 0) currentCoroutineContext().ensureActive()
                }
                reader.endArray()
            }
            // An empty list (server hiccup) leaves the stored rows in place.
            writer.finish(deleteMissing = parsedCount.element > 0)
            if (skippedCount.element > 0) Log.i(TAG, "${type.name} : ${skippedCount.element} lignes ignorées")
            onProgress(
                ImportProgress(
                    if (foreground) "" else "Import $label terminé", progressEnd,
                    if (foreground) ImportStage.IMPORTING else ImportStage.BACKGROUND,
                    kind = type, count = parsedCount.element
                )
            )
        }
    }

    /** Categories of one type from a full player_api URL; any failure gives an empty list. */
    internal suspend fun safeGetXtreamCategories(url: String, type: StreamType): List<XtreamCategory> =
        withContext(Dispatchers.IO) {
            try {
                okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) return@use emptyList()
                    val listType = object : TypeToken<List<XtreamCategory>>() {}.type
                    gson.fromJson<List<XtreamCategory>>(body.charStream(), listType) ?: emptyList()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Catégories ${type.name} indisponibles", e)
                emptyList()
            }
        }

    /**
     * Gives a category name to the rows of [profileId] that carry a category id, from the
     * server's category lists. Returns the number of rows updated.
     */
    suspend fun repairMissingCategories(
        baseUrl: String,
        username: String,
        pass: String,
        profileId: String,
    ): Int = importMutex.withLock {
        withContext(Dispatchers.IO) {
            val playerApiUrl = "${formatUrl(baseUrl)}player_api.php"
            val lists = listOf(
                StreamType.LIVE to fetchLiveCategories(playerApiUrl, username, pass),
                StreamType.MOVIE to fetchVodCategories(playerApiUrl, username, pass),
                StreamType.SERIES to fetchSeriesCategories(playerApiUrl, username, pass),
            )
            var updated = 0
            for ((type, categories) in lists) {
                for ((categoryId, name) in categories.toNameMap()) {
                    updated += playlistDao.assignGroupTitleByCategoryId(type, profileId, categoryId, name)
                }
            }
            updated
        }
    }

    // =====================================================================
    // Fiches VOD / séries
    // =====================================================================

    private fun infoUrl(playerApiUrl: String, username: String, pass: String, action: String, idName: String, id: String): String? =
        playerApiUrl.toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("username", username)
            ?.addQueryParameter("password", pass)
            ?.addQueryParameter("action", action)
            ?.addQueryParameter(idName, id)
            ?.build()?.toString()

    private suspend fun <T> getJson(url: String, type: Class<T>): T? = withContext(Dispatchers.IO) {
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) null else gson.fromJson(body.charStream(), type)
        }
    }

    /** get_vod_info of [vodId]; null on any failure. */
    suspend fun fetchVodInfo(
        playerApiUrl: String,
        username: String,
        pass: String,
        vodId: String,
    ): XtreamVodInfoResponse? = runCatching {
        val url = infoUrl(playerApiUrl, username, pass, "get_vod_info", "vod_id", vodId) ?: return null
        getJson(url, XtreamVodInfoResponse::class.java)
    }.getOrNull()

    /** get_series_info of [seriesId], kept in a small cache; null on any failure. */
    suspend fun fetchSeriesInfo(
        playerApiUrl: String,
        username: String,
        pass: String,
        seriesId: String,
    ): XtreamSeriesInfoResponse? {
        val key = "$playerApiUrl|$username|$seriesId"
        synchronized(seriesInfoCache) { seriesInfoCache[key] }?.let { return it }
        val info = runCatching {
            val url = infoUrl(playerApiUrl, username, pass, "get_series_info", "series_id", seriesId) ?: return null
            getJson(url, XtreamSeriesInfoResponse::class.java)
        }.getOrNull() ?: return null
        synchronized(seriesInfoCache) { seriesInfoCache[key] = info }
        return info
    }

    /**
     * Episode that follows [currentEpisodeId] in season then episode order, or null for the last
     * episode or an unknown one.
     */
    suspend fun getNextEpisode(
        playerApiUrl: String,
        username: String,
        pass: String,
        seriesId: String,
        currentEpisodeId: Int,
    ): XtreamEpisode? {
        val info = fetchSeriesInfo(playerApiUrl, username, pass, seriesId) ?: return null
        val ordered = info.episodes.orEmpty().entries
            .flatMap { (seasonKey, episodes) ->
                episodes.map { episode -> (episode.season ?: seasonKey.toIntOrNull() ?: 0) to episode }
            }
            .sortedWith(compareBy({ it.first }, { it.second.episodeNum ?: 0 }))
            .map { it.second }
        val index = ordered.indexOfFirst { it.id == currentEpisodeId.toString() }
        return if (index < 0) null else ordered.getOrNull(index + 1)
    }

    // =====================================================================
    // Écriture différentielle
    // =====================================================================

    /**
     * Writes imported items in batches against the rows already stored ([existing]). An item
     * whose id matches a stored row updates that row (localId, favourite, personal-list and
     * tmdbId kept) unless its content fingerprint is unchanged; other items are inserted.
     * [finish] deletes the stored rows that no item matched, favourites and personal-list rows
     * excepted.
     */
    internal class DifferentialWriter(
        private val db: AppDatabase,
        private val dao: PlaylistDao,
        existing: List<ItemIdentity>,
        private val batchSize: Int = BATCH_SIZE,
    ) {
        class AddOutcome(val accepted: Boolean, val flushed: Boolean)

        private val existingRows = existing
        // Plusieurs lignes peuvent partager un id (doublons d'une playlist M3U).
        private val byId: Map<String, ArrayDeque<ItemIdentity>> = existing
            .filter { !it.id.isNullOrEmpty() }
            .groupByTo(HashMap(), { it.id!! }, { it })
            .mapValues { (_, rows) -> ArrayDeque(rows) }
        private val matchedLocalIds = HashSet<Int>()
        private val toInsert = ArrayList<PlaylistItem>()
        private val toUpdate = ArrayList<PlaylistItem>()
        private var pending = 0
        private val digest = MessageDigest.getInstance("SHA-1")

        var flushCount = 0
            private set

        suspend fun add(item: PlaylistItem): AddOutcome {
            val id = item.id
            if (id.isNullOrEmpty()) return AddOutcome(accepted = false, flushed = false)
            val fingerprint = fingerprintOf(item)
            val candidates = byId[id]
            // A stored row with the same content is preferred, then the first one left.
            val match = candidates?.firstOrNull { it.syncFingerprint == fingerprint } ?: candidates?.firstOrNull()
            if (match == null) {
                toInsert += item.copy(syncFingerprint = fingerprint)
            } else {
                candidates?.remove(match)
                matchedLocalIds += match.localId
                if (match.syncFingerprint != fingerprint || match.groupTitle != item.groupTitle) {
                    toUpdate += item.copy(
                        localId = match.localId,
                        isFavorite = match.isFavorite,
                        isPersonalList = match.isPersonalList,
                        tmdbId = match.tmdbId ?: item.tmdbId,
                        syncFingerprint = fingerprint,
                    )
                }
            }
            pending++
            if (pending < batchSize) return AddOutcome(accepted = true, flushed = false)
            flush()
            return AddOutcome(accepted = true, flushed = true)
        }

        private suspend fun flush() {
            // Un lot = une transaction.
            db.withTransaction {
                if (toInsert.isNotEmpty()) dao.insertAll(ArrayList(toInsert))
                if (toUpdate.isNotEmpty()) dao.updateItems(ArrayList(toUpdate))
            }
            toInsert.clear()
            toUpdate.clear()
            pending = 0
            flushCount++
        }

        /** Writes what is left and, when [deleteMissing], deletes the stored rows no item matched. */
        suspend fun finish(deleteMissing: Boolean) {
            flush()
            if (!deleteMissing) return
            val stale = existingRows
                .filter { it.localId !in matchedLocalIds && !it.isFavorite && !it.isPersonalList }
                .map { it.localId }
            // 900 ids per statement stay under SQLite's bind-variable limit.
            db.withTransaction { stale.chunked(900).forEach { dao.deleteByLocalIds(it) } }
        }

        private fun fingerprintOf(item: PlaylistItem): String {
            val content = listOf(
                item.name, item.streamUrl, item.logoUrl, item.backdropUrl, item.groupTitle,
                item.streamType.name, item.rating, item.added, item.categoryId, item.language,
                item.plot, item.cast, item.director, item.genre, item.releaseDate, item.tvArchive,
                item.tvArchiveDuration, item.source, item.drmLicenseType, item.drmLicenseKey,
                item.xtreamServer, item.urlTvgLogo,
            ).joinToString("\u001F") { it?.toString() ?: "" }
            val bytes = digest.digest(content.toByteArray(Charsets.UTF_8))
            return bytes.take(10).joinToString("") { "%02x".format(it) }
        }
    }
}
