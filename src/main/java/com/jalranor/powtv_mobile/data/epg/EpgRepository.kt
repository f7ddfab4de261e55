package com.jalranor.powtv_mobile.data.epg

import android.content.Context
import android.util.Log
import android.util.Xml
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.network.ResolveurDns
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.util.ChannelNameNormalizer
import com.jalranor.powtv_mobile.util.buildXtreamXmltvUrl
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.InputStream
import java.io.PushbackInputStream
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/**
 * Source de vérité des données EPG pour tous les types de profils.
 *
 * Lit les programmes stockés dans Room et fournit une méthode
 * `refreshEpg(profile)` qui télécharge le XMLTV du profil et remplace
 * ses entrées en cache.
 */
@Singleton
class EpgRepository @Inject constructor(
    private val sessionRepository: SessionRepository,
    internal val db: AppDatabase,
    internal val epgDao: EpgDao,
    @ApplicationContext private val appContext: Context,
    resolveurDns: ResolveurDns,
) {
    /**
     * callTimeout covers the whole call, including reading the body, so a single XMLTV download is
     * cut off after 15 minutes even if data keeps arriving.
     */
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .dns(resolveurDns)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.MINUTES)
        .writeTimeout(30, TimeUnit.SECONDS)
        .callTimeout(15, TimeUnit.MINUTES)
        .build()

    private val _loading = MutableStateFlow(false)

    /** Flux d'état indiquant si une actualisation est en cours (lecture seule). */
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /** Statistiques sur le contenu EPG en cache pour un profil. */
    data class EpgStatus(
        val programs: Int,
        val channelsWithEpg: Int,
        val updatedAt: Long?,
        val coversUntil: Long?,
    )

    /** État courant du cache EPG (jamais d'exception : 0 ou null si une lecture échoue). */
    suspend fun status(profileId: String): EpgStatus = withContext(Dispatchers.IO) {
        // Each figure is read on its own, so one failing query does not hide the others.
        EpgStatus(
            programs = runCatching { epgDao.countByProfile(profileId) }.getOrDefault(0),
            channelsWithEpg = runCatching { epgDao.countChannelsWithEpg(profileId) }.getOrDefault(0),
            updatedAt = runCatching { epgDao.getUpdatedAt(profileId) }.getOrNull(),
            coversUntil = runCatching { epgDao.lastProgramEnd(profileId) }.getOrNull(),
        )
    }

    /**
     * Table d'alias persistée du profil : clé normalisée dérivée du nom de la
     * chaîne → identifiant de chaîne EPG.
     * Générée pendant le téléchargement EPG et stockée dans Room, donc
     * disponible immédiatement au lancement.
     */
    suspend fun getAliases(profileId: String): Map<String, String> {
        // A blank profile id returns empty without querying Room.
        if (profileId.isBlank()) return emptyMap()
        return withContext(Dispatchers.IO) {
            epgDao.getAliases(profileId).associate { it.normalizedName to it.channelId }
        }
    }

    /**
     * Lit les programmes EPG pour les chaînes d'un profil, filtrés sur une
     * fenêtre temporelle, regroupés par identifiant de chaîne.
     *
     * @param offsetHours décalage de correction : la fenêtre interrogée dans
     *   Room est translatée de -offset, puis les programmes lus sont
     *   ramenés en sortie (+offset).
     */
    suspend fun getProgramsForChannels(
        profileId: String,
        channelIds: Collection<String>,
        windowStart: Long,
        windowEnd: Long,
        offsetHours: Int = 0,
    ): Map<String, List<EpgProgram>> {
        if (channelIds.isEmpty() || profileId.isBlank()) return emptyMap()
        // Blank ids are dropped and duplicates removed, so no chunk repeats an id.
        val ids = channelIds.filter { it.isNotBlank() }.distinct()
        if (ids.isEmpty()) return emptyMap()
        // With offsetHours = 2, shiftMs = 7_200_000. The query window moves 2 h earlier and the
        // returned programs move 2 h later.
        val shiftMs = offsetHours.toLong() * 3_600_000L
        // Channels with no rows in the window are absent from the map rather than mapped to an
        // empty list.
        return withContext(Dispatchers.IO) {
            programsForChannels(ids, this@EpgRepository, profileId, windowStart - shiftMs, windowEnd - shiftMs, shiftMs)
        }
    }

    internal suspend fun prepareStaging(stagingId: String) = deleteStagingAliases(this, stagingId)

    internal suspend fun discardStaging(stagingId: String) = deleteStagingAliasesAgain(this, stagingId)

    internal suspend fun insertAliases(chunk: List<EpgChannelAliasEntity>) = insertAliasChunk(this, chunk)

    internal suspend fun insertPrograms(rows: List<EpgProgramEntity>) = flushEpgBatch(this, rows)

    internal suspend fun replaceProgrammes(stagingId: String, profileId: String) =
        moveStagedEpg(this, stagingId, profileId)

    /**
     * A zero shift returns the same instance without copying.
     */
    internal fun EpgProgram.shiftedBy(shiftMs: Long): EpgProgram =
        if (shiftMs == 0L) this else copy(start = start + shiftMs, stop = stop + shiftMs)

    /**
     * Actualise le cache EPG pour le profil donné.
     *
     * @param force true pour ignorer l'intervalle configuré et télécharger tout de suite.
     * @return true si l'actualisation a réussi (ou n'était pas nécessaire), false sinon.
     */
    suspend fun refreshEpg(profile: Profile, force: Boolean = false): Boolean {
        // Any call made while a refresh is running returns false at once and does not wait for it.
        if (_loading.value) return false
        val profileId = profile.id
        // For example, an updateInterval of 12 gives 43_200_000 ms.
        val intervalMs = profile.updateInterval * 3600 * 1000L

        if (!force) {
            val updatedAt = withContext(Dispatchers.IO) { epgDao.getUpdatedAt(profileId) }
            if (updatedAt != null && System.currentTimeMillis() - updatedAt < intervalMs) {
                val programCount = withContext(Dispatchers.IO) { countEpgForProfile(this@EpgRepository, profileId) }
                // A fresh timestamp with zero stored programs still triggers a download.
                if (programCount > 0) {
                    return true // Cache encore frais, rien à faire.
                }
            }
        }

        val urls = buildCandidateUrls(profile)
        // Returns before _loading is set, so no loading state is emitted.
        if (urls.isEmpty()) return false // Aucune source XMLTV n'est configurée.

        if (!_loading.compareAndSet(false, true)) return false
        return try {
            withContext(Dispatchers.IO) {
                // Parcourt les URL candidates, parse le XMLTV (gzip auto) en streaming vers la
                // table staging, puis bascule en production (voir EpgRefreshJob).
                EpgRefreshJob(profileId, this@EpgRepository, urls).refresh()
            }
        } finally {
            // Runs on success, failure and cancellation, so a later call is not refused forever.
            _loading.value = false
        }
    }

    // ─── Téléchargement EPG ─────────────────────────────────────────────────

    /**
     * Construit la liste d'URL XMLTV candidates pour le profil donné.
     * L'EPG principal passe en premier, puis ceux des sources M3U
     * supplémentaires, puis l'URL Xtream.
     */
    private fun buildCandidateUrls(profile: Profile): List<String> {
        // LinkedHashSet drops duplicate URLs and keeps first-seen order. That order sets which
        // source's aliases win.
        val out = LinkedHashSet<String>()
        profile.epgUrl?.trim()?.takeIf { it.isNotBlank() }?.let { out.add(it) }
        profile.extraM3uSources?.forEach { ep ->
            ep.epgUrl?.trim()?.takeIf { it.isNotBlank() }?.let { out.add(it) }
        }
        if (profile.loginType == LoginType.XTREAM) {
            buildXtreamXmltvUrl(
                profile.xtreamBaseUrl,
                profile.xtreamUsername,
                profile.xtreamPassword,
            )?.let { out.add(it) }
        }
        return out.toList()
    }

    internal fun maybeDecompress(url: String, contentEncoding: String, raw: InputStream): InputStream {
        val useGzip = url.endsWith(".gz", true) || url.endsWith(".gzip", true) ||
            contentEncoding.contains("gzip", true)
        // Two bytes of pushback is exactly enough to peek at the gzip magic number (0x1f 0x8b) and
        // put it back.
        val reader = PushbackInputStream(raw, 2)
        val header = ByteArray(2)
        val read = reader.read(header)
        val isGzipMagic = read == 2 && header[0] == 0x1f.toByte() && header[1] == 0x8b.toByte()
        // Push the peeked bytes back so the parser or GZIPInputStream still starts at the first
        // byte. A stream shorter than two bytes is passed on as read.
        if (read > 0) reader.unread(header, 0, read)
        // L'en-tête magique prime ; l'indice d'URL/d'encodage ne compte que si l'en-tête n'a pas pu être lu.
        return if (isGzipMagic || (useGzip && read < 2)) GZIPInputStream(reader, IO_BUFFER_SIZE) else reader
    }

    private fun parseXmlTvInto(
        stream: InputStream,
        stagingProfileId: String,
        nowMs: Long,
        aliases: HashMap<String, String>,
        emit: (EpgProgramEntity) -> Unit,
    ) {
        val parser = Xml.newPullParser()
        // With namespaces off, tag names are matched literally, including any prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        // A null encoding lets the parser take the charset from the XML declaration.
        parser.setInput(stream, null)

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "programme" -> {
                        val entity = readProgram(parser, stagingProfileId, nowMs)
                        if (entity != null) emit(entity)
                    }
                    "channel" -> readChannelInfo(parser, aliases)
                }
            }
            eventType = parser.next()
        }
    }

    /**
     * Lit un bloc <channel> et indexe chacun de ses <display-name> vers
     * l'identifiant de la chaîne. Cela permet de joindre l'EPG aux chaînes
     * quand le tvg-id diffère de celui du XMLTV.
     */
    internal fun readChannelInfo(
        parser: XmlPullParser,
        aliases: MutableMap<String, String>,
    ) {
        // A channel without an id is skipped whole and adds no aliases.
        val id = parser.getAttributeValue(null, "id")
        if (id == null) {
            skip(parser)
            return
        }
        // The loop ends on the channel's own END_TAG, because readText and skip each consume a
        // child element completely.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "display-name") {
                val name = readText(parser)
                // A later channel with the same normalized display name replaces the earlier
                // mapping.
                if (name.isNotBlank()) aliases[normalizeName(name)] = id
            } else {
                skip(parser)
            }
        }
    }

    internal fun readProgram(parser: XmlPullParser, stagingProfileId: String, nowMs: Long): EpgProgramEntity? {
        val channelId = parser.getAttributeValue(null, "channel") ?: return null
        val startStr = parser.getAttributeValue(null, "start")
        val stopStr = parser.getAttributeValue(null, "stop")

        // An unparseable or missing date becomes 0 rather than rejecting the programme outright.
        val start = parseDate(startStr) ?: 0L
        val stop = parseDate(stopStr) ?: 0L
        // The programme's children are consumed so the parser ends on its END_TAG, as it does
        // after a full read.
        if (!isWriteWindowOverlap(start, stop, nowMs)) {
            // Programme hors fenêtre : on consomme jusqu'à END_TAG sans rien écrire.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.eventType == XmlPullParser.START_TAG) skip(parser)
            }
            return null
        }

        var desc = ""
        var category = ""
        var subTitle = ""
        var rating = ""
        var dateStr = ""
        var icon: String? = null
        var title = ""

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "title" -> title = readText(parser)
                "desc" -> desc = readText(parser)
                "category" -> category = readText(parser)
                "sub-title" -> subTitle = readText(parser)
                "rating" -> rating = readRatingValue(parser)
                "icon" -> { icon = parser.getAttributeValue(null, "src"); skip(parser) }
                "date" -> dateStr = readText(parser)
                else -> skip(parser)
            }
        }

        return EpgProgramEntity(
            profileId = stagingProfileId,
            channelId = channelId,
            title = title,
            description = desc.ifBlank { null },
            start = start,
            stop = stop,
            category = category.ifBlank { null },
            subTitle = subTitle.ifBlank { null },
            icon = icon,
            rating = rating.ifBlank { null },
            year = dateStr.ifBlank { null },
        )
    }

    private fun readRatingValue(parser: XmlPullParser): String {
        var rating = ""
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "value") {
                rating = readText(parser)
            } else {
                skip(parser)
            }
        }
        return rating
    }

    private fun readText(parser: XmlPullParser): String {
        var result = ""
        // This expects text-only content. An empty element gives "", and after TEXT, nextTag()
        // moves onto the closing tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }
        return result
    }

    private fun skip(parser: XmlPullParser) {
        // Counting depth returns with the parser on the element's matching END_TAG. It is a no-op
        // unless positioned on a START_TAG.
        if (parser.eventType != XmlPullParser.START_TAG) return
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    private fun parseDate(dateStr: String?): Long? {
        if (dateStr.isNullOrBlank()) return null
        return try {
            val trimmed = dateStr.trim()
            // Fewer than the 14 digits YYYYMMDDHHMMSS gives null.
            if (trimmed.length < 14) return null
            val year = trimmed.substring(0, 4).toInt()
            val month = trimmed.substring(4, 6).toInt()
            val day = trimmed.substring(6, 8).toInt()
            val hour = trimmed.substring(8, 10).toInt()
            val minute = trimmed.substring(10, 12).toInt()
            val second = trimmed.substring(12, 14).toInt()

            val dateTime = LocalDateTime.of(year, month, day, hour, minute, second)

            // Le décalage horaire possède un format variable : "+0100", "+01:00", "+01:00:00"
            var zoneId: ZoneId = UTC_ZONE
            // Inputs of 15 to 17 characters ignore any offset and stay in UTC.
            if (trimmed.length >= 18) { // YYYYMMDDHHMMSS (14) + espace (1) + décalage (3+)
                var zoneStr = trimmed.substring(14).trim()
                if (zoneStr.isNotEmpty()) {
                    try {
                        // Normalise le format à six caractères ("+0100" → "+01:00") si nécessaire
                        if (zoneStr.length == 5 && (zoneStr.startsWith("+") || zoneStr.startsWith("-"))) {
                            // "+0100" becomes "+01:00". Offsets already written with a colon are
                            // passed through unchanged.
                            zoneStr = zoneStr.substring(0, 3) + ":" + zoneStr.substring(3)
                        }
                        zoneId = ZoneId.of(zoneStr)
                    } catch (e: Exception) {
                        // Revient à UTC pour les chaînes de décalage illisibles
                    }
                }
            }

            // Out-of-range fields, such as month 13, throw here and end up as null.
            ZonedDateTime.of(dateTime, zoneId).toInstant().toEpochMilli()
        } catch (e: Exception) {
            Log.e("EpgRepository", "Failed to parse date: $dateStr", e)
            null
        }
    }

    /** Le programme se chevauche avec la fenêtre d'écriture glissante du cache. */
    private fun isWriteWindowOverlap(start: Long, stop: Long, nowMs: Long): Boolean {
        // The window runs 48 h on each side of now, 96 h in total.
        val cacheStart = nowMs - WRITE_PAST_WINDOW_MS
        val cacheEnd = nowMs + WRITE_FUTURE_WINDOW_MS
        // With no usable stop time, the programme counts as a point at its start.
        val effectiveStop = if (stop > 0L) stop else start
        return start < cacheEnd && effectiveStop > cacheStart
    }

    fun normalizeName(name: String): String {
        val canonical = ChannelNameNormalizer.canonical(name)
        // This fallback applies only when canonical is blank. "BBC One HD" becomes "bbconehd", and
        // non-ASCII letters are dropped as well.
        return if (canonical.isNotBlank()) canonical else name.lowercase().replace(NORMALIZE_NAME_REGEX, "")
    }

    internal fun EpgProgramEntity.toDomain(): EpgProgram =
        EpgProgram(this.channelId, title, description, start, stop, category, subTitle, icon, rating, year)

    companion object {
        /** User-Agent des téléchargements XMLTV. */
        private const val DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
        private val NORMALIZE_NAME_REGEX = Regex("[^a-z0-9]")
        private val UTC_ZONE: ZoneId = ZoneId.of("UTC")
        /** Taille d'insertion par lot. */
        private const val INSERT_BATCH_SIZE = 500
        /** Fenêtre d'écriture du cache autour de l'instant présent. */
        private const val WRITE_PAST_WINDOW_MS = 2L * 24 * 60 * 60 * 1000 // 48 h
        private const val WRITE_FUTURE_WINDOW_MS = 2L * 24 * 60 * 60 * 1000 // 48 h
        private const val IO_BUFFER_SIZE = 64 * 1024
    }
}
