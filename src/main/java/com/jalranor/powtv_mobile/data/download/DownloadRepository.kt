/*
 * Wraps the platform DownloadManager to queue, list and remove downloads, and stores each item's
 * metadata as JSON in the download description so that a row can be matched back to a
 * caller-supplied id. currentDownloads reads every DownloadManager row into MyDownload values and
 * recovers originalId from that JSON. downloads polls currentDownloads once a second. addDownload
 * checks for duplicates and free space, probes for HLS manifests, then enqueues a request with
 * merged headers. isLocalPlaybackAvailable checks that a stored file really yields bytes.
 */
package com.jalranor.powtv_mobile.data.download

import android.app.DownloadManager
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.util.Log
import com.google.gson.Gson
import com.jalranor.powtv_mobile.util.StreamUrlParser
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

@Singleton
class DownloadRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {

    private companion object {
        private const val DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
        /**
         * Threshold in megabytes for availableMb in addDownload; below it the download is refused.
         */
        private const val MIN_FREE_SPACE_MB = 256L
    }

    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val gson = Gson()

    /**
     * Cold flow, so each collector runs its own endless one-second polling loop;
     * distinctUntilChanged compares lists with equals and drops a snapshot identical to the
     * previous one.
     */
    val downloads: Flow<List<MyDownload>> = flow {
        while (true) {
            emit(currentDownloads())
            delay(1000)
        }
    }.distinctUntilChanged()

    /**
     * An empty Query matches every download visible to this app, and a null cursor yields an empty
     * list. Column indexes are looked up once, before the row loop.
     */
    private fun currentDownloads(): List<MyDownload> {
        val result = mutableListOf<MyDownload>()
        val query = DownloadManager.Query()
        val cursor = downloadManager.query(query)

        cursor?.use {
            if (it.moveToFirst()) {
                val idIndex = it.getColumnIndex(DownloadManager.COLUMN_ID)
                val statusIndex = it.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val uriIndex = it.getColumnIndex(DownloadManager.COLUMN_URI)
                val localUriIndex = it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                val byteSoFarIndex = it.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val totalBytesIndex = it.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val descriptionIndex = it.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)

                do {
                    val id = it.getLong(idIndex)
                    val status = it.getInt(statusIndex)
                    val url = it.getString(uriIndex) ?: ""
                    val rawLocalUri = it.getString(localUriIndex)
                    val bytesSoFar = it.getLong(byteSoFarIndex)
                    val totalBytes = it.getLong(totalBytesIndex)
                    val description = it.getString(descriptionIndex) ?: ""

                    // Example: 25,000,000 of 100,000,000 bytes gives 25.0; a total of zero or less
                    // (size not yet known) gives 0 rather than dividing by it.
                    val progress = if (totalBytes > 0) {
                        ((bytesSoFar.toDouble() / totalBytes) * 100).toFloat()
                    } else 0f

                    // A description that is not valid metadata JSON, such as a download not made
                    // by addDownload, gives null metadata, so originalId falls back to the numeric
                    // DownloadManager id as text.
                    val metadata = parseMetadata(description)
                    val originalId = metadata?.originalId ?: id.toString()

                    result.add(
                        MyDownload(
                            id = id,
                            originalId = originalId,
                            uri = url,
                            state = status,
                            percentDownloaded = progress,
                            bytesDownloaded = bytesSoFar,
                            totalBytes = totalBytes,
                            metadata = metadata,
                            localUri = rawLocalUri
                        )
                    )
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * Vérifie si l'URL pointe vers un manifeste HLS (.m3u8) en lisant les octets de début.
     */
    private suspend fun estUnManifesteHls(url: String, headers: Map<String, String>): Boolean {
        // Runs on the IO dispatcher. Any failure, such as a bad URL, a timeout or an HTTP error
        // when opening the stream, is turned into false, and addDownload then goes on to enqueue.
        return withContext(Dispatchers.IO) {
            runCatching {
                val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = 5_000
                    readTimeout = 5_000
                    // Range pour ne lire que les premiers octets
                    setRequestProperty("Range", "bytes=0-255")
                    setRequestProperty("User-Agent", DEFAULT_USER_AGENT)
                    headers.forEach { (key, value) ->
                        if (key.isNotBlank() && value.isNotBlank()) {
                            setRequestProperty(key, value)
                        }
                    }
                }
                // Only one read call is made, so only the bytes that arrive first are checked.
                // trim removes leading whitespace before the #EXTM3U test.
                connection.inputStream.use { stream ->
                    val buffer = ByteArray(256)
                    val read = stream.read(buffer)
                    if (read <= 0) return@use false
                    val text = String(buffer, 0, read, Charsets.UTF_8).trim()
                    text.startsWith("#EXTM3U")
                }
            }.getOrDefault(false)
        }
    }

    suspend fun addDownload(id: String, rawUrl: String, metadata: DownloadMetadata): Boolean {
        // A download with the same originalId counts as success and nothing new is enqueued.
        val existingDownload = currentDownloads().firstOrNull { it.originalId == id }
        if (existingDownload != null) {
            return true
        }

        val statsPath = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.path
            ?: Environment.getExternalStorageDirectory().path
        val stat = StatFs(statsPath)
        // Example: 65,536 free blocks of 4,096 bytes is 268,435,456 bytes, which is exactly 256 MB
        // and passes; 255 MB returns false.
        val availableMb = (stat.availableBlocksLong * stat.blockSizeLong) / (1024 * 1024)
        if (availableMb < MIN_FREE_SPACE_MB) {
            return false
        }

        // The network probe runs only when the path, with its query stripped, ends in .m3u8. For
        // example, index.m3u8?token=x is probed, while a plain .mp4 URL never is.
        val streamSpec = StreamUrlParser.parse(rawUrl)

        // Détecter un manifeste HLS — DownloadManager ne gère pas les .m3u8
        if (streamSpec.url.substringBefore('?').endsWith(".m3u8") &&
            estUnManifesteHls(streamSpec.url, streamSpec.headers)) {
            Log.w("DownloadRepository", "Telechargement refuse : manifeste HLS non pris en charge ($id)")
            return false
        }

        val downloadUri = Uri.parse(streamSpec.url)
        val extension = metadata.containerExtension.sanitizeExtension()
        // Characters other than letters, digits, dot and hyphen become underscores, capped at 50
        // characters. For example, with id 42, "Mon Film: 2" becomes "Mon_Film__2_42.mp4".
        val safeTitle = metadata.title.replace(Regex("[^a-zA-Z0-9.-]"), "_").take(50)
        // Inclure l'ID dans le nom pour éviter les collisions de fichiers
        val fileName = "${safeTitle}_$id.$extension"

        // The originalId serialized here into the description is what currentDownloads later reads
        // back to link the row to id.
        val metaWithId = metadata.copy(originalId = id)

        val request = DownloadManager.Request(downloadUri)
            .setTitle(metadata.title)
            .setDescription(gson.toJson(metaWithId))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MOVIES, fileName)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        // Headers from the stream spec take priority. The default User-Agent and Accept are added
        // only when no key matches case-insensitively, and LinkedHashMap keeps insertion order.
        val requestHeaders = LinkedHashMap<String, String>().apply {
            putAll(streamSpec.headers)
            if (keys.none { it.equals("User-Agent", ignoreCase = true) }) {
                put("User-Agent", DEFAULT_USER_AGENT)
            }
            if (keys.none { it.equals("Accept", ignoreCase = true) }) {
                put("Accept", "*/*")
            }
        }

        requestHeaders.forEach { (key, value) ->
            if (key.isNotBlank() && value.isNotBlank()) {
                request.addRequestHeader(key, value)
            }
        }
        
        // The returned DownloadManager id is not kept; callers find the row again through
        // originalId.
        downloadManager.enqueue(request)
        return true
    }

    fun removeDownload(id: Long) {
        downloadManager.remove(id)
    }

    /**
     * Removes every row in the current snapshot, including downloads that addDownload did not
     * create.
     */
    fun removeAllDownloads() {
        currentDownloads().forEach {
            downloadManager.remove(it.id)
        }
    }

    fun getDownload(originalId: String): MyDownload? {
        return currentDownloads().find { it.originalId == originalId }
    }

    /**
     * Any exception from Gson, such as malformed JSON, is mapped to null so that callers can fall
     * back.
     */
    fun parseMetadata(data: String): DownloadMetadata? {
        return try {
            gson.fromJson(data, DownloadMetadata::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Vérifie qu'un fichier téléchargé existe vraiment et n'est pas vide.
     */
    fun isLocalPlaybackAvailable(localUri: String?): Boolean {
        // For content URIs, reading a single byte shows that the file is readable and not empty; a
        // null stream or any exception gives false. For file URIs, the file must exist, be a
        // regular file and have a nonzero length. Any other scheme gives false.
        if (localUri.isNullOrBlank()) return false
        val uri = Uri.parse(localUri)
        return when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> try {
                context.contentResolver.openInputStream(uri)?.use { stream ->
                    BufferedInputStream(stream).read() != -1
                } ?: false
            } catch (e: Exception) {
                false
            }
            ContentResolver.SCHEME_FILE -> {
                val file = File(uri.path.orEmpty())
                file.exists() && file.isFile && file.length() > 0L
            }
            else -> false
        }
    }

    /**
     * Strips the query and fragment, then keeps the text after the last dot. Examples: "MKV?x=1"
     * gives "mkv"; "video" with no dot is kept whole and is also accepted; "mpeg4x" (6 characters)
     * and null both fall back to "mp4".
     */
    private fun String?.sanitizeExtension(): String {
        val cleanValue = this
            ?.substringBefore('?')
            ?.substringBefore('#')
            ?.substringAfterLast('.')
            ?.lowercase()
            ?.trim()
            .orEmpty()

        return if (cleanValue.matches(Regex("[a-z0-9]{2,5}"))) cleanValue else "mp4"
    }
}
