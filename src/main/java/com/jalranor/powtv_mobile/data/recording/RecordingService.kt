/*
 * Records a live stream to a .ts file from a foreground service. An ACTION_START intent gets
 * dependencies through a Hilt entry point, builds the file name, enters the foreground and
 * launches one IO coroutine. That coroutine opens the output, registers the active recording with
 * RecordingRepository, then copies either an HLS playlist or a progressive stream, reporting byte
 * counts through a callback. ACTION_STOP, onTimeout and onDestroy cancel the coroutine; its
 * finally block closes the file and posts a finish notification. It clears the repository state
 * and stops the service only if no newer recording has started meanwhile, which the shared
 * génération counter decides.
 */
package com.jalranor.powtv_mobile.data.recording

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.documentfile.provider.DocumentFile
import com.jalranor.powtv_mobile.core.R
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Enregistreur de flux live (DVR).
 *
 * Service de premier plan `dataSync` : au dépassement du quota, `onTimeout`
 * clôt l'enregistrement proprement. La boucle de copie s'arrête aussi
 * d'elle-même à la fin demandée (`EXTRA_END_MS`), indépendamment du service.
 *
 * - MPEG-TS progressif : copie continue avec reconnexion si coupure ;
 * - HLS : suivi de la playlist toutes les 3 s, mapping #EXT-X-MAP repris une
 *   fois, niveau le plus fort si maître, playlist entière copiée si
 *   #EXT-X-ENDLIST dès la première lecture.
 */
class RecordingService : Service() {

    /**
     * Lets the service fetch singleton-scoped dependencies from the application component by hand,
     * through EntryPointAccessors in startRecording, instead of through field injection.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface HiltDeps {
        fun recordingRepository(): RecordingRepository
        /**
         * The qualifier selects the media OkHttpClient binding rather than any other client in the
         * graph.
         */
        @Named("media")
        fun mediaOkHttp(): OkHttpClient
    }

    /**
     * SupervisorJob keeps a failing recording job from cancelling the scope, so later starts can
     * still launch on it; the blocking network and file I/O runs on Dispatchers.IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds at most one recording job; each new start cancels the previous one before replacing
     * this reference.
     */
    private var job: Job? = null
    /**
     * Incremented on each start and read from the IO coroutines' finally blocks, hence volatile; a
     * job that finishes after being replaced sees a larger value and leaves the shared state
     * alone.
     */
    @Volatile
    private var génération = 0L

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_STOP -> stopRecording()
            ACTION_START -> {
                val name = intent.getStringExtra(EXTRA_NAME) ?: "Live"
                val url = intent.getStringExtra(EXTRA_URL)
                // Without a URL there is nothing to record, so the service stops without entering
                // the foreground.
                if (url == null) {
                    stopSelf()
                    return START_NOT_STICKY
                }
                // A missing extra yields -1, and any value of zero or less becomes null, which the
                // copy loops treat as no end time.
                val endMs = intent.getLongExtra(EXTRA_END_MS, -1L).takeIf { it > 0L }
                startRecording(name, url, endMs)
            }
        }
        // Not sticky: after the process is killed the system does not restart the recording with a
        // null intent.
        return START_NOT_STICKY
    }

    private fun startRecording(channelName: String, url: String, endMs: Long?) {
        // Cancellation is cooperative, so the old job may still be running its finally block after
        // the new one starts; the generation check there keeps it from clearing the new
        // recording's state or stopping the service.
        job?.cancel()
        // Example: a first start gives 1, and a second start while it runs gives 2. The first
        // job's finally then sees 1 != 2 and skips setActive(null) and stopSelf, though it still
        // posts its own finish notification.
        val maGénération = ++génération
        val deps = EntryPointAccessors.fromApplication(applicationContext, HiltDeps::class.java)
        val repo = deps.recordingRepository()
        val client = deps.mediaOkHttp()
        val fileName = buildFileName(channelName)
        // The service enters the foreground synchronously, inside onStartCommand, before the
        // coroutine is launched.
        startForegroundCompat(buildNotification(channelName))

        job = scope.launch {
            // Last reported byte count, used for the log line and the finish notification even
            // when the copy fails.
            var rendu = 0L
            var erreur: String? = null
            var sortie: OutputStream? = null
            try {
                // A null output becomes an exception so it ends in the error path and in the
                // failure notification.
                sortie = openOutput(repo.currentDirUri(), fileName)
                    ?: throw IllegalStateException("Dossier d'enregistrement inaccessible")
                repo.setActive(
                    ActiveRecording(channelName, fileName, System.currentTimeMillis(), endMs),
                )
                // Called from the copy loops; it updates the local count and the repository
                // together.
                val onBytes: (Long) -> Unit = { b ->
                    rendu = b
                    repo.updateBytes(b)
                }
                // Any URL containing .m3u8 anywhere, query string included, takes the HLS path;
                // everything else is read as one continuous stream.
                if (url.contains(".m3u8")) recordHls(client, url, sortie, endMs, onBytes)
                else recordProgressive(client, url, sortie, endMs, onBytes)
            } catch (e: CancellationException) {
                // Arrêt utilisateur ou fin de service : pas d'erreur.
            } catch (e: Exception) {
                // An exception without a message still yields non-null text, so the notification
                // reports a failure rather than a success.
                erreur = e.message ?: "erreur inconnue"
                Log.e(TAG, "Enregistrement interrompu: ${e.message}", e)
            } finally {
                // Flush and close errors are ignored so the state cleanup and notification below
                // still run.
                runCatching {
                    sortie?.flush()
                    sortie?.close()
                }
                if (maGénération == génération) repo.setActive(null)
                Log.i(TAG, "Enregistrement terminé: $fileName ($rendu octets)")
                showFinishNotification(channelName, rendu, erreur)
                if (maGénération == génération) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                }
            }
        }
    }

    /**
     * Only cancels; the job's finally block is what closes the file, clears the state and stops
     * the service.
     */
    private fun stopRecording() {
        job?.cancel()
        job = null
    }

    /** Quota de premier plan atteint : clôture propre. */
    override fun onTimeout(startId: Int, fgsType: Int) {
        Log.w(TAG, "Quota de service de premier plan atteint - cloture de l'enregistrement")
        stopRecording()
    }

    /** Flux progressif (MPEG-TS) : copie avec reconnexion automatique. */
    private suspend fun recordProgressive(
        http: OkHttpClient,
        url: String,
        out: OutputStream,
        endMs: Long?,
        onBytes: (Long) -> Unit,
    ) {
        // total is the running count across all reconnections and is passed to onBytes;
        // emptyRounds counts consecutive connections that wrote nothing.
        var total = 0L
        var emptyRounds = 0
        while (currentCoroutineIsActive() &&
            (endMs == null || System.currentTimeMillis() < endMs)
        ) {
            // runCatching turns HTTP errors, missing bodies and I/O failures into 0 bytes for this
            // round. Each such failure then counts as an empty round instead of ending the
            // recording.
            val ecrits = runCatching {
                http.newCall(Request.Builder().url(url).header("User-Agent", USER_AGENT).build())
                    .execute()
                    .use { response ->
                        if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                        val input = response.body?.byteStream() ?: return@use 0L
                        var écrits = 0L
                        // Starts at 0, so the first chunk read always triggers onBytes; after that
                        // the repository is updated at most about once per second rather than for
                        // every 64 KiB chunk.
                        var dernièreÉcriture = 0L
                        val tampon = ByteArray(64 * 1024)
                        while (currentCoroutineIsActive() &&
                            (endMs == null || System.currentTimeMillis() < endMs)
                        ) {
                            val lu = input.read(tampon)
                            // The server closed the stream, so the read loop ends and the outer
                            // loop decides whether to reconnect.
                            if (lu < 0) break
                            out.write(tampon, 0, lu)
                            total += lu
                            écrits += lu
                            val maintenant = System.currentTimeMillis()
                            if (maintenant - dernièreÉcriture > 1000L) {
                                onBytes(total)
                                dernièreÉcriture = maintenant
                            }
                        }
                        écrits
                    }
            }.getOrDefault(0L)
            // Checked before the failure counter, so reaching the end time never counts as a
            // failure.
            if (endMs != null && System.currentTimeMillis() >= endMs) break
            if (!currentCoroutineIsActive()) break
            // Reconnexion : abandon après MAX_CONSECUTIVE_FAILURES tentatives de suite sans octet.
            emptyRounds = if (ecrits > 0) 0 else emptyRounds + 1
            // Example: the server refuses ten times in a row. Each of the first nine failures is
            // followed by a 3 s delay, about 27 s plus request time. The tenth throws Flux
            // injoignable if nothing was ever written, otherwise the copy ends quietly.
            if (emptyRounds >= MAX_CONSECUTIVE_FAILURES) {
                if (total == 0L) throw IllegalStateException("Flux injoignable")
                break // terminé normalement, avec au moins une écriture
            }
            Log.w(TAG, "Flux coupé (${total} octets) → reconnexion dans 3 s")
            delay(3000L)
        }
        // Final report, since the throttled updates may have skipped the last bytes.
        onBytes(total)
    }

    /** HLS : suit la playlist et recopie les segments nouveaux au fil de l'eau. */
    private suspend fun recordHls(
        http: OkHttpClient,
        playlistUrl: String,
        out: OutputStream,
        endMs: Long?,
        onBytes: (Long) -> Unit,
    ) {
        var playlist = playlistUrl
        // Niveau le plus fort si on reçoit la playlist maître.
        repeat(2) {
            val contenu = lisTexte(http, playlist)
            if (contenu != null && contenu.contains("#EXT-X-STREAM-INF")) {
                val variante = meilleureVariante(contenu) ?: return@repeat
                playlist = resousUrl(variante, playlist)
            }
        }
        var total = 0L
        var initCopiée = false
        // Holds URLs resolved against the media playlist, so a segment listed again on later polls
        // is written only once.
        val déjàCopiés = HashSet<String>()
        // True only for the first poll of the loop.
        var premièreListe = true
        while (currentCoroutineIsActive() &&
            (endMs == null || System.currentTimeMillis() < endMs)
        ) {
            val contenu = lisTexte(http, playlist)
            // The map is looked for only on the first successful read. The flag is set even when
            // that read had no #EXT-X-MAP, so the init segment is written at most once and always
            // before any media segment.
            if (!initCopiée) {
                // The pattern needs URI right after the colon; a map tag with other attributes
                // first is not matched.
                val init = contenu?.let { INIT_MAP.find(it)?.groupValues?.get(1) }
                if (init != null) {
                    total += ecrisSegment(http, resousUrl(init, playlist), out)
                    onBytes(total)
                }
                if (contenu != null) initCopiée = true
            }
            // ENDLIST marks a finished playlist; the loop copies everything in this pass and then
            // ends.
            val terminée = contenu?.contains("#EXT-X-ENDLIST") == true
            val ressources = contenu.orEmpty().lineSequence()
                .map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("#") }
                // Les ressources playlist (.m3u8) ne sont pas des segments : on les saute.
                .filter { !it.substringBefore('?').endsWith(".m3u8") }
                .toList()
            for (ressource in ressources) {
                if (!currentCoroutineIsActive()) break
                if (endMs != null && System.currentTimeMillis() >= endMs) break
                val url = resousUrl(ressource, playlist)
                if (url in déjàCopiés) continue
                if (premièreListe && !terminée) {
                    // Départ en direct : on n'aspire pas tout le buffer DVR,
                    // le fichier ne garde que la suite à partir de maintenant.
                    déjàCopiés.add(url)
                    continue
                }
                // The segment is marked as copied after the attempt whatever ecrisSegment
                // returned, so it is not requested again on later polls.
                total += ecrisSegment(http, url, out)
                onBytes(total)
                déjàCopiés.add(url)
            }
            if (terminée) break
            premièreListe = false
            // Poll interval: a live playlist is re-read every 3 s plus the time spent copying its
            // new segments.
            delay(3000L)
        }
        onBytes(total)
    }

    /** Écrit un segment vers la sortie et renvoie le nombre d'octets copiés. */
    private fun ecrisSegment(http: OkHttpClient, url: String, out: OutputStream): Long {
        // Failures are swallowed. The return value is whatever was written before the error, so a
        // half-copied segment still counts its bytes, and 0 means nothing was written.
        var copiés = 0L
        runCatching {
            http.newCall(Request.Builder().url(url).header("User-Agent", USER_AGENT).build())
                .execute()
                .use { response ->
                    if (!response.isSuccessful) return@use
                    val input = response.body?.byteStream() ?: return@use
                    input.use {
                        val tampon = ByteArray(64 * 1024)
                        while (true) {
                            val lu = it.read(tampon)
                            if (lu < 0) break
                            out.write(tampon, 0, lu)
                            copiés += lu
                        }
                    }
                }
        }
        return copiés
    }

    /**
     * Returns the body only for a successful response; HTTP errors and exceptions both give null,
     * which callers treat as a missed read.
     */
    private fun lisTexte(http: OkHttpClient, url: String): String? =
        runCatching {
            http.newCall(Request.Builder().url(url).header("User-Agent", USER_AGENT).build())
                .execute()
                .use { if (it.isSuccessful) it.body?.string() else null }
        }.getOrNull()

    /** Choisit la variante au débit le plus élevé d'une playlist maître. */
    private fun meilleureVariante(maître: String): String? {
        val lignes = maître.lines().map { it.trim() }
        var débitMax = -1L
        var meilleure: String? = null
        for (i in lignes.indices) {
            if (!lignes[i].startsWith("#EXT-X-STREAM-INF")) continue
            // A tag without BANDWIDTH counts as 0 but can still be chosen.
            val débit = DEBIT.find(lignes[i])?.groupValues?.get(1)?.toLongOrNull() ?: 0L
            // The variant URI is the first following line that is neither empty nor a tag.
            val uri = lignes.drop(i + 1).firstOrNull { it.isNotEmpty() && !it.startsWith("#") } ?: continue
            // Using >= lets a later variant win a tie. Example: BANDWIDTH=800000 then
            // BANDWIDTH=2500000 returns the second URI; two variants both at 0 return the last
            // one.
            if (débit >= débitMax) {
                débitMax = débit
                meilleure = uri
            }
        }
        return meilleure
    }

    private fun resousUrl(référence: String, contexte: String): String = when {
        référence.startsWith("http") -> référence
        // If the context cannot be parsed as a URI, the reference is returned unchanged.
        référence.startsWith("/") -> runCatching {
            val u = URI(contexte)
            "${u.scheme}://${u.authority}$référence"
        }.getOrDefault(référence)
        else -> contexte.substringBeforeLast('/') + "/" + référence
    }

    /**
     * This reads the calling coroutine, not the service's current job. Blocking reads are
     * interrupted only between calls, when this turns false after cancel.
     */
    private suspend fun currentCoroutineIsActive(): Boolean = currentCoroutineContext().isActive

    /**
     * Ouvre la sortie : chemin direct ou dossier SAF choisi, sinon
     * Movies/Recordings de l'app.
     */
    @Throws(FileNotFoundException::class)
    private fun openOutput(dirUri: String?, fileName: String): OutputStream? {
        // A null or blank setting goes straight to the default folder.
        if (!dirUri.isNullOrBlank()) {
            if (dirUri.startsWith("/")) {
                // Chemin direct vers un dossier du système de fichiers.
                runCatching {
                    val dir = File(dirUri)
                    if (!dir.exists()) dir.mkdirs()
                    if (dir.isDirectory && dir.canWrite()) {
                        return FileOutputStream(File(dir, fileName))
                    }
                }
            } else {
                runCatching {
                    val dir = DocumentFile.fromTreeUri(this, Uri.parse(dirUri))
                    val fichier = dir?.createFile("video/mp2t", fileName)
                    // openOutputStream may return null; that null reaches the caller, which
                    // reports an inaccessible folder.
                    if (fichier != null) return contentResolver.openOutputStream(fichier.uri)
                }
            }
        }
        // App-specific external storage, created when missing; it is also the fallback for every
        // failed custom location above.
        val defaut = File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Recordings")
        if (!defaut.exists()) defaut.mkdirs()
        return FileOutputStream(File(defaut, fileName))
    }

    private fun buildFileName(channelName: String): String {
        // Characters other than letters, digits, space, underscore, dot and hyphen become
        // underscores, and the result is cut to 48 characters, then trimmed. Example: A/B News
        // gives A_B News, then an underscore, the yyyyMMdd_HHmm timestamp and .ts.
        val assaini = channelName.replace(Regex("[^A-Za-z0-9 _.-]"), "_").take(48).trim()
        // Locale.US keeps the timestamp digits ASCII whatever the device language.
        val horodatage = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date())
        return "${assaini}_$horodatage.ts"
    }

    private fun buildNotification(channelName: String): Notification {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists does not duplicate it, so this can run on every
        // start.
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.rec_notif_channel), NotificationManager.IMPORTANCE_LOW),
        )
        val stopIntent = Intent(this, RecordingService::class.java).apply { action = ACTION_STOP }
        // The Stop action sends ACTION_STOP back to this service, where onStartCommand cancels the
        // job.
        val stopPending = PendingIntent.getService(
            this, 1, stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle(getString(R.string.rec_notif_title, channelName))
            .setContentText(getString(R.string.rec_notif_text))
            .setOngoing(true)
            .addAction(0, getString(R.string.rec_notif_stop), stopPending)
            .build()
    }

    /**
     * Notification de fin/échec, sous un identifiant distinct de celui de la
     * notification de premier plan : `stopForeground` ne la retire pas.
     */
    private fun showFinishNotification(channelName: String, bytes: Long, failure: String?) {
        // Nothing to report when no byte was written and no error occurred, for example after a
        // stop before the first data.
        if (failure == null && bytes == 0L) return
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.rec_notif_channel), NotificationManager.IMPORTANCE_LOW),
        )
        // Converts bytes to MiB for the text: 52428800 bytes give 50.0.
        val mio = bytes / 1_048_576.0
        val (titre, texte) = if (failure == null) {
            getString(R.string.rec_notif_done_title) to
                getString(R.string.rec_notif_done_text, channelName, mio)
        } else {
            getString(R.string.rec_notif_failed_title) to
                getString(R.string.rec_notif_failed_text, channelName, failure)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle(titre)
            .setContentText(texte)
            .setOngoing(false)
            .setAutoCancel(true)
            .build()
        // Un échec d'affichage ne doit pas planter le service.
        runCatching { nm.notify(NOTIF_DONE_ID, notification) }
    }

    private fun startForegroundCompat(notification: Notification) {
        // From API 29 the typed overload is used, declaring the foreground service as dataSync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIF_ID, notification)
        }
    }

    override fun onDestroy() {
        // Cancels the running copy so its finally block closes the file.
        job?.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Intent actions and extras read by onStartCommand; EXTRA_END_MS is an epoch time in
         * milliseconds, compared with System.currentTimeMillis.
         */
        const val ACTION_START = "com.jalranor.powtv.dvr.START"
        const val ACTION_STOP = "com.jalranor.powtv.dvr.STOP"
        const val EXTRA_NAME = "name"
        const val EXTRA_URL = "url"
        const val EXTRA_END_MS = "end_ms"
        private const val NOTIF_ID = 4207
        private const val NOTIF_DONE_ID = 4208
        private const val CHANNEL_ID = "powtv_dvr"
        private const val TAG = "RecordingService"
        /**
         * Number of consecutive zero-byte connections recordProgressive tolerates before giving
         * up.
         */
        private const val MAX_CONSECUTIVE_FAILURES = 10
        /**
         * Sent on every playlist, segment and stream request.
         */
        private const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
        /**
         * DEBIT captures the BANDWIDTH digits of an #EXT-X-STREAM-INF line; INIT_MAP captures the
         * quoted URI of #EXT-X-MAP.
         */
        private val DEBIT = Regex("BANDWIDTH=(\\d+)")
        private val INIT_MAP = Regex("#EXT-X-MAP:URI=\"([^\"]+)\"")
    }
}
