/*
 * Turns a stream URL into media for local ExoPlayer playback and for Google Cast. A chain of
 * suffix checks guesses the MIME type, then falls back to Android's MimeTypeMap and to path and
 * port patterns, ending in an empty string when nothing matches. buildPlayerMediaItem uses that
 * guess directly. castFromMediaItem reuses an existing MediaItem, rewrites transport-stream URLs
 * to an HLS playlist and loads the result into a CastPlayer. loadRemoteCastMedia bypasses the
 * CastPlayer and sends a load request straight to the active session's remote media client with
 * the URL unchanged.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.media3.cast.CastPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastContext
import java.util.Locale
import com.google.android.gms.cast.MediaMetadata as CastMediaMetadata

fun buildPlayerMediaItem(url: String): MediaItem {
    val uri = Uri.parse(url)
    val mimeType = inferMimeType(url, uri)

    return MediaItem.Builder()
        .setUri(uri)
        .apply {
            if (mimeType.isNotEmpty()) {
                setMimeType(mimeType)
            }
        }
        .build()
}

/**
 * Returns true once the item is handed to the CastPlayer; any exception is logged and turned into
 * false. MIME priority is the item's own type, then the inferred type, then video/mp4.
 */
fun castFromMediaItem(
    castPlayer: CastPlayer,
    mediaItem: MediaItem,
    startPositionMs: Long,
    title: String? = null
): Boolean = runCatching {
    // Items with no local configuration or URI return false without logging.
    val configuration = mediaItem.localConfiguration ?: return@runCatching false
    val originalUri = configuration.uri ?: return@runCatching false
    val requestedMimeType = configuration.mimeType
        ?.takeIf { it.isNotBlank() }
        ?: inferMimeType(originalUri.toString(), originalUri).takeIf { it.isNotBlank() }
        ?: "video/mp4"

    val (castUri, castMimeType) = originalUri.toCastFriendly(requestedMimeType)
    val builder = mediaItem.buildUpon()
        .setUri(castUri)
        .setMimeType(castMimeType)

    // A non-blank title replaces the item's whole metadata with one holding only the title.
    if (title != null && !title.isBlank()) {
        builder.setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .build()
        )
    }

    castPlayer.setMediaItem(
        builder.build(),
        startPositionMs.coerceAtLeast(0)
    )
    // Set before prepare so playback begins as soon as the remote player is ready.
    castPlayer.playWhenReady = true
    castPlayer.prepare()
    true
}.onFailure { error ->
    Log.w("PlayerMediaItems", "Cast depuis MediaItem échoué", error)
}.getOrDefault(false)

/**
 * Returns false when the shared CastContext cannot be obtained, when there is no current session
 * or when the session has no remote media client; otherwise it sends the request and returns true
 * without waiting for its outcome.
 */
fun loadRemoteCastMedia(
    context: Context,
    url: String,
    startPositionMs: Long,
    title: String? = null
): Boolean {
    val session = runCatching { CastContext.getSharedInstance(context) }
        .getOrNull()
        ?.sessionManager
        ?.currentCastSession
        ?: return false
    val client = session.remoteMediaClient ?: return false

    val parsedUri = Uri.parse(url)
    val contentType = inferMimeType(url, parsedUri)
    val streamTypeInt = inferCastStreamType(url, parsedUri)

    val metadata = CastMediaMetadata(0)
    if (title != null && !title.isBlank()) {
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", title)
    }

    val mediaInfo = MediaInfo.Builder(url)
        .setStreamType(streamTypeInt)
        .setContentType(contentType)
        .setMetadata(metadata)
        .build()

    // A positive start is forwarded only when the stream type is 1; every other case sends -1L,
    // e.g. a start of 0 ms becomes -1L.
    val cappedPos = when {
        streamTypeInt == 1 && startPositionMs > 0L -> startPositionMs
        else -> -1L
    }

    val loadRequestData = MediaLoadRequestData.Builder()
        .setMediaInfo(mediaInfo)
        .setAutoplay(true)
        .setCurrentTime(cappedPos)
        .build()

    // The returned pending result is not awaited, so true means only that the request was issued.
    client.load(loadRequestData)
    return true
}

/**
 * Uses the encoded path, so query text is ignored, e.g. "/live/u/p/5.ts" is live while
 * "/movie/5.mp4" is buffered.
 */
private fun inferCastStreamType(url: String, parsedUri: Uri): Int {
    val path = (parsedUri.encodedPath ?: url).lowercase(Locale.ROOT)
    return when {
        "/live/" in path || "/timeshift/" in path -> MediaInfo.STREAM_TYPE_LIVE
        else -> MediaInfo.STREAM_TYPE_BUFFERED
    }
}

private fun inferMimeType(url: String, uri: Uri): String {
    val normalizedUrl = url.substringBefore('?').substringBefore('#').lowercase(Locale.ROOT)

    return when {
        normalizedUrl.endsWith(".m3u8") -> "application/x-mpegURL"
        normalizedUrl.endsWith(".mpd") -> "application/dash+xml"
        // ".ism/manifest" may appear anywhere in the URL, not only at its end.
        normalizedUrl.contains(".ism/manifest") || normalizedUrl.endsWith(".isml") -> "application/vnd.ms-sstr+xml"
        normalizedUrl.endsWith(".ts") -> "video/mp2t"
        normalizedUrl.endsWith(".mp4") || normalizedUrl.endsWith(".m4v") -> "video/mp4"
        normalizedUrl.endsWith(".mkv") -> "video/x-matroska"
        normalizedUrl.endsWith(".mp3") -> "audio/mpeg"
        normalizedUrl.endsWith(".aac") -> "audio/mp4a-latm"
        normalizedUrl.endsWith(".m4a") -> "audio/mp4"
        else -> inferFallbackMimeType(url, uri)
    }
}

/**
 * Returns an empty string when no rule matches, which callers treat as an unknown type.
 */
private fun inferFallbackMimeType(url: String, uri: Uri): String {
    val extension = MimeTypeMap.getFileExtensionFromUrl(url).lowercase(Locale.ROOT)
    val guessedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

    return when {
        // Checked before the MimeTypeMap guess, so m3u8 always maps to application/x-mpegURL
        // whatever the platform table returns.
        extension == "m3u8" -> "application/x-mpegURL"
        !guessedMimeType.isNullOrBlank() -> guessedMimeType
        else -> {
            val path = (uri.encodedPath ?: url).lowercase(Locale.ROOT)
            val normalizedUrl = url.lowercase(Locale.ROOT)
            // Rules apply in order, so a "/live/" path wins over a get.php query; the port
            // patterns match only when a slash follows the port.
            when {
                "/live/" in path -> "video/mp2t"
                "/movie/" in path || "/series/" in path -> "video/mp4"
                "get.php" in normalizedUrl ||
                        "type=m3u" in normalizedUrl ||
                        "type=hls" in normalizedUrl -> "application/x-mpegURL"
                ":8080/" in normalizedUrl ||
                        ":8088/" in normalizedUrl ||
                        ":25461/" in normalizedUrl ||
                        ":2082/" in normalizedUrl ||
                        ":2086/" in normalizedUrl ->
                    "video/mp2t"
                else -> ""
            }
        }
    }
}

// Points a raw .ts (or extensionless) stream at its .m3u8 playlist so it is cast as HLS.
private fun Uri.toCastFriendly(originalMimeType: String): Pair<Uri, String> {
    // The URI is returned unchanged unless the type is video/mp2t or the part before any query
    // ends in ".ts".
    if (originalMimeType != "video/mp2t" && !this.toString().substringBefore('?').endsWith(".ts", ignoreCase = true)) {
        return this to originalMimeType
    }

    val source = this.toString()
    val queryIndex = source.indexOf('?')
    val withoutQuery = if (queryIndex >= 0) source.substring(0, queryIndex) else source
    val query = if (queryIndex >= 0) source.substring(queryIndex) else ""
    val path = withoutQuery
    // With no slash the whole path counts as the filename.
    val filename = path.substringAfterLast('/', path)

    // ".../7.ts" becomes ".../7.m3u8", ".../7" gains ".m3u8", and ".../7.mkv" typed video/mp2t is
    // returned unchanged.
    val nextPath = when {
        path.endsWith(".ts", ignoreCase = true) -> path.dropLast(3) + ".m3u8"
        "." !in filename -> "$path.m3u8"
        else -> return this to originalMimeType
    }

    // The original query string is appended again after the rewritten path.
    return Uri.parse("$nextPath$query") to "application/x-mpegURL"
}
