package com.jalranor.powtv_mobile.data.recording

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.documentfile.provider.DocumentFile
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Source de vérité des enregistrements DVR :
 *  - registre des enregistrements programmés dans un Preferences-DataStore
 *  - programmation des alarmes système via AlarmManager
 *  - annulation / ré-armement des alarmes
 *  - dossier d'enregistrement (SAF ou chemin interne)
 *  - état de l'enregistrement en cours
 *  - commandes start / stop du foreground service
 *  - liste & suppression des fichiers .ts enregistrés
 */
@Singleton
class RecordingRepository @Inject constructor(
    @ApplicationContext internal val context: Context,
    @Named("settings") private val dataStore: DataStore<Preferences>,
    internal val gson: Gson,
) {
    // ── Clés DataStore ────────────────────────────────────────────────────
    internal val schedulesKey = stringPreferencesKey("dvr_schedules_v1")
    internal val dirUriKey    = stringPreferencesKey("dvr_dir_uri")

    // ── État de l'enregistrement actif (miroir du service) ────────────────
    private val _active = MutableStateFlow<ActiveRecording?>(null)
    val active: StateFlow<ActiveRecording?> = _active.asStateFlow()
    /** Met à jour l'état de l'enregistrement actif. */
    internal fun setActive(rec: ActiveRecording?) { _active.value = rec }
    internal fun updateBytes(bytes: Long) {
        // Byte updates arriving with no active recording are ignored.
        val a = _active.value ?: return
        _active.value = a.copy(bytesWritten = bytes)
    }

    // ── Dossier d'enregistrement (SAF ou chemin interne) ──────────────────
    val recordingDirUri: Flow<String?> = DirUriFlow(dataStore.data, this)

    val schedules: Flow<List<ScheduledRecording>> = RecordingRepositoryMappedFlow(dataStore.data, this)

    suspend fun setRecordingDirUri(uri: String) {
        dataStore.edit(SetRecordingDirUriEdit(uri, this))
    }

    suspend fun currentDirUri(): String? = dataStore.data.first()[dirUriKey]

    // ── Programmation : registre ──────────────────────────────────────────

    /** Supprime de façon définitive les programmations dont la fenêtre est
     *  terminée (endMs dépassé). */
    suspend fun purgePastSchedules() {
        val now = System.currentTimeMillis()
        val all = parse(dataStore.data.first()[schedulesKey])
        // endMs of 0 or less means no end, so those entries are never purged here. With now =
        // 1000, endMs 1000 is purged and endMs 1001 is kept.
        val past = all.filter { it.endMs in 1..now }
        if (past.isEmpty()) return
        past.forEach { disarmAlarm(it) }
        dataStore.edit(PurgePastSchedulesEdit(this, all, past))
    }

    internal fun parse(raw: String?): List<ScheduledRecording> {
        if (raw.isNullOrBlank()) return emptyList()
        return try {
            gson.fromJson<List<ScheduledRecording>>(raw, ScheduledRecordingTypeToken().type)
                ?: emptyList()
        } catch (_: Throwable) {
            emptyList()
        }
    }

    suspend fun getSchedule(id: String): ScheduledRecording? =
        parse(dataStore.data.first()[schedulesKey]).firstOrNull { it.id == id }

    /** Clé logique d'un créneau = URL du flux + heure de début commune. */
    internal fun keyOf(streamUrl: String, startMs: Long) = "$streamUrl|$startMs"

    /** Programme-t-on déjà CE créneau (même URL de flux + même heure de
     *  début) ? Permet à l'UI de basculer la pastille sans calculer la clé. */
    suspend fun findSchedule(streamUrl: String, startMs: Long): ScheduledRecording? {
        val key = keyOf(streamUrl, startMs)
        return parse(dataStore.data.first()[schedulesKey])
            .firstOrNull { keyOf(it.streamUrl, it.startMs) == key }
    }

    /** Programme un enregistrement (remplace tout créneau de même clé).
     *  L'alarme système est (ré)armée. */
    suspend fun schedule(rec: ScheduledRecording) {
        val key = keyOf(rec.streamUrl, rec.startMs)
        // Désarme les éventuels doublons du même créneau (ids divergents).
        parse(dataStore.data.first()[schedulesKey])
            .filter { keyOf(it.streamUrl, it.startMs) == key }
            .forEach { disarmAlarm(it) }
        dataStore.edit(ScheduleEdit(this, rec))
        armAlarm(rec)
    }

    suspend fun cancelSchedule(id: String) {
        // The entry is read before the edit so its alarm can still be rebuilt and cancelled once
        // it is gone from the registry.
        val found = parse(dataStore.data.first()[schedulesKey]).firstOrNull { it.id == id }
        dataStore.edit(CancelScheduleEdit(this, id))
        if (found != null) disarmAlarm(found)
    }

    /** Annule TOUTES les programmations : désarme chaque alarme système puis
     *  vide le registre. */
    suspend fun cancelAllSchedules() {
        parse(dataStore.data.first()[schedulesKey]).forEach { disarmAlarm(it) }
        dataStore.edit(CancelAllSchedulesEdit(this))
    }

    /** Ré-arme les alarmes de tous les enregistrements programmés non
     *  expirés. Purge d'abord les créneaux expirés. */
    suspend fun rearmAllAlarms() {
        purgePastSchedules()
        val now = System.currentTimeMillis()
        // The same expiry test runs again because time has moved on since the purge, so no alarm
        // is armed for a window that ended in between.
        parse(dataStore.data.first()[schedulesKey])
            .filterNot { it.endMs > 0 && it.endMs <= now }
            .forEach { armAlarm(it) }
    }

    // ── Alarmes système (AlarmManager) ─────────────────────────────────────

    private fun alarmPendingIntent(rec: ScheduledRecording): PendingIntent {
        val intent = Intent(context, RecordingAlarmReceiver::class.java).apply {
            action = "com.jalranor.powtv.dvr.ALARM_FIRE"
            putExtra("rec_id", rec.id)
            // Nom = chaîne seule quand programTitle est absent ou vide,
            // sinon « Chaîne - Titre ».
            val pt = rec.programTitle?.takeIf { it.isNotBlank() }
            val prettyName = if (pt != null) "${rec.channelName} - $pt" else rec.channelName
            putExtra("rec_name", prettyName)
            putExtra("rec_url",  rec.streamUrl)
            putExtra("rec_end_ms", rec.endMs)
        }
        return PendingIntent.getBroadcast(
            context,
            rec.id.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /** Les alarmes EXACTES sont-elles autorisées ?
     *  - API < 31 : toujours.
     *  - API 31+  : dépend de l'autorisation spéciale ; false en cas d'erreur. */
    fun canUseExactAlarms(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return try {
            // This can throw on some devices, so a failure is treated as not allowed and the
            // inexact path is used.
            am.canScheduleExactAlarms()
        } catch (_: Throwable) {
            false
        }
    }

    private fun armAlarm(rec: ScheduledRecording) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pi = alarmPendingIntent(rec)
        // Départ en avance : 30 s si exact autorisé, 5 min sinon (marge plus
        // large en mode inexact).
        val exact = canUseExactAlarms()
        // The lead time gives the service time to start before the program. It is wider when the
        // system may deliver the alarm late.
        val leadInMs = if (exact) 30_000L else 5 * 60 * 1000L
        // The wake time is never in the past. A start 10 s away with exact alarms fires now rather
        // than 20 s earlier. With startMs = 1_000_000 the wake is 970_000 when exact, 700_000 when
        // inexact.
        val wake = (rec.startMs - leadInMs).coerceAtLeast(System.currentTimeMillis())
        try {
            if (exact) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wake, pi)
            } else {
                Log.w(TAG, "Alarmes exactes non autorisées → repli inexact (marge 5 min)")
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wake, pi)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "Programmation alarme échouée: ${t.message}", t)
        }
    }

    private fun disarmAlarm(rec: ScheduledRecording) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try { am.cancel(alarmPendingIntent(rec)) } catch (_: Throwable) {}
    }

    /** Retourne le premier enregistrement programmé dont la plage chevauche ]startMs, endMs[. */
    suspend fun findOverlapping(startMs: Long, endMs: Long): ScheduledRecording? =
        parse(dataStore.data.first()[schedulesKey]).firstOrNull { r ->
            r.startMs < endMs && (r.endMs <= 0 || startMs < r.endMs)
        }

    // ── Fichiers existants ─────────────────────────────────────────────────

    data class RecordingFile(
        val displayName: String,
        val channelName: String,
        val recordedAtMs: Long,
        val playUrl: String,
        val sizeBytes: Long,
        val modifiedMs: Long,
        val isRecordingNow: Boolean,
        internal val filePath: String? = null,
        internal val safUri: String? = null,
    )

    /**
     * Parse un nom de fichier d'enregistrement au format «nom_yyyyMMdd_HHmm»
     * et retourne (nom, epochMs). Si le format n'est pas reconnu, retourne (nom brut, mtime).
     */
    private fun parseRecordingName(baseName: String, mtime: Long): Pair<String, Long> {
        /**
         * The title is greedy, so it keeps its own underscores; only the last two groups of 8 and
         * 4 digits are taken as date and time.
         */
        val re = Regex("""^(.*)_(\d{8})_(\d{4})$""")
        val m  = re.find(baseName) ?: return baseName to mtime
        val (titre, dateStr, timeStr) = m.destructured
        val dt = try {
            // Locale.US keeps the pattern independent of the device language. The time is read in
            // the default time zone, and a parse failure falls back to the file's mtime.
            SimpleDateFormat("yyyyMMdd HHmm", Locale.US).parse("$dateStr $timeStr")?.time
        } catch (_: Throwable) { null } ?: mtime
        /**
         * An empty title before the date part falls back to the whole base name.
         */
        return titre.ifBlank { baseName } to dt
    }

    /** Liste les fichiers .ts enregistrés (chemin interne ET/OU dossier SAF). */
    suspend fun listRecordings(): List<RecordingFile> = withContext(Dispatchers.IO) {
        // The active recording is recognised by file name alone. Equal names in both folders are
        // both flagged.
        val activeName: String? = _active.value?.fileName
        val out = mutableListOf<RecordingFile>()
        // Only File paths are deduplicated. A path-type folder pointing at the internal folder
        // therefore lists no file twice.
        val seen = HashSet<String>()

        fun addDir(dir: File) {
            try {
                dir.listFiles { f -> f.isFile && f.name.endsWith(".ts") }?.forEach { f ->
                    if (seen.add(f.absolutePath)) {
                        val baseName = f.name.removeSuffix(".ts")
                        val (parsedName, recordedAt) = parseRecordingName(baseName, f.lastModified())
                        out += RecordingFile(
                            displayName    = baseName,
                            channelName    = parsedName,
                            recordedAtMs   = recordedAt,
                            playUrl        = f.absolutePath,
                            sizeBytes      = f.length(),
                            modifiedMs     = f.lastModified(),
                            isRecordingNow = activeName != null && f.name == activeName,
                            filePath       = f.absolutePath,
                        )
                    }
                }
            } catch (_: Throwable) {}
        }

        // Dossier interne (par défaut)
        addDir(File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Recordings"))

        // Dossier SAF choisi par l'utilisateur (si défini)
        val uriStr = currentDirUri()
        // A value starting with "/" is a plain folder path; any other non-blank value is read as a
        // SAF tree URI.
        if (!uriStr.isNullOrBlank() && !uriStr.startsWith("/")) {
            try {
                val tree = DocumentFile.fromTreeUri(context, Uri.parse(uriStr))
                tree?.listFiles()?.forEach { doc ->
                    val name = doc.name ?: return@forEach
                    if (doc.isFile && name.endsWith(".ts")) {
                        val baseName = name.removeSuffix(".ts")
                        val (parsedName, recordedAt) = parseRecordingName(baseName, doc.lastModified())
                        out += RecordingFile(
                            displayName    = baseName,
                            channelName    = parsedName,
                            recordedAtMs   = recordedAt,
                            playUrl        = doc.uri.toString(),
                            sizeBytes      = doc.length(),
                            modifiedMs     = doc.lastModified(),
                            isRecordingNow = activeName != null && name == activeName,
                            safUri         = doc.uri.toString(),
                        )
                    }
                }
            } catch (_: Throwable) {}
        } else if (uriStr != null && uriStr.startsWith("/")) {
            addDir(File(uriStr))
        }

        // Entries sort newest first by the time parsed from the name, which is mtime only when the
        // name does not parse.
        out.sortedWith(RecordedAtDescendingComparator())
    }

    /** Supprime le fichier .ts. Refuse si c'est l'enregistrement actif. */
    suspend fun deleteRecording(rec: RecordingFile): Boolean {
        // A flagged file is never deleted. The flag is set at listing time, so it can be stale.
        if (rec.isRecordingNow) return false
        return withContext(Dispatchers.IO, DeleteRecordingTask(rec, this))
    }

    companion object {
        private const val TAG = "RecordingRepository"
    }

    /**
     * Unlike cancelSchedule, this removes the entry without cancelling its alarm.
     */
    internal suspend fun removeSchedule(id: String) {
        dataStore.edit(CancelScheduleEdit(this, id))
    }

    fun startNow(channelName: String, streamUrl: String, endMs: Long? = null) {
        val intent = Intent(context, RecordingService::class.java).apply {
            action = "com.jalranor.powtv.dvr.START"
            putExtra("name", channelName)
            putExtra("url", streamUrl)
            // Without end_ms the service receives no end time for this recording.
            if (endMs != null) putExtra("end_ms", endMs)
        }
        // On API 26+ a service started this way must enter the foreground within a few seconds.
        ContextCompat.startForegroundService(context, intent)
    }

    fun stop() {
        val intent = Intent(context, RecordingService::class.java).apply {
            action = "com.jalranor.powtv.dvr.STOP"
        }
        // startService can throw when the app may not start services. Stop is then dropped
        // silently.
        try { context.startService(intent) } catch (_: Throwable) {}
    }
}
