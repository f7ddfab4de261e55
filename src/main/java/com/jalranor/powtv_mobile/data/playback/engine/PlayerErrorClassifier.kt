/*
 * Maps a playback Throwable to one PlaybackErrorCategory. It walks the cause chain from the
 * outermost error inward and returns the first exception type it recognises. Only when none
 * matches does it fall back to the PlaybackException error code, and then to UNKNOWN. The chain
 * wins because it is more specific: an HTTP 401 inside a bad-status error becomes HTTP_AUTH, not
 * the HTTP_SERVER the error code alone would give.
 */
package com.jalranor.powtv_mobile.data.playback.engine

import androidx.annotation.OptIn
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import java.io.EOFException
import java.io.IOException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Puts a playback or load error into a [PlaybackErrorCategory], from the error's cause chain first
 * (HTTP status, behind live window, SSL …), then from the player's error code.
 */
@OptIn(UnstableApi::class)
object PlayerErrorClassifier {

    fun classify(error: Throwable?): PlaybackErrorCategory {
        // A null error skips the loop and ends as UNKNOWN.
        var cause = error
        while (cause != null) {
            fromCause(cause)?.let { return it }
            // A throwable that names itself as its cause ends the walk instead of being visited
            // again.
            cause = cause.cause.takeIf { it !== cause }
        }
        // Only the outermost error's code is used; a PlaybackException found deeper in the chain
        // is matched by type only.
        return (error as? PlaybackException)?.let { fromErrorCode(it.errorCode) } ?: PlaybackErrorCategory.UNKNOWN
    }

    /**
     * Order matters here, because when takes the first match. UnrecognizedInputFormatException is
     * a ParserException, so it is tested first to yield FORMAT_UNSUPPORTED rather than
     * SOURCE_MALFORMED.
     */
    private fun fromCause(t: Throwable): PlaybackErrorCategory? = when (t) {
        is BehindLiveWindowException -> PlaybackErrorCategory.LIVE_WINDOW
        is HttpDataSource.InvalidResponseCodeException -> fromHttpStatus(t.responseCode)
        is HttpDataSource.CleartextNotPermittedException -> PlaybackErrorCategory.CLEAR_TEXT_BLOCKED
        is SSLException -> PlaybackErrorCategory.SSL
        is UnrecognizedInputFormatException -> PlaybackErrorCategory.FORMAT_UNSUPPORTED
        is ParserException -> PlaybackErrorCategory.SOURCE_MALFORMED
        is EOFException -> PlaybackErrorCategory.EMPTY_RESPONSE
        is UnknownHostException -> PlaybackErrorCategory.NETWORK
        else -> null
    }

    // Xtream panels answer 403 or 458/509 when the account's connection limit is reached.
    private fun fromHttpStatus(code: Int): PlaybackErrorCategory = when (code) {
        // Any 403 lands here, with 401.
        401, 403 -> PlaybackErrorCategory.HTTP_AUTH
        // For example, a 509 from a panel yields PROVIDER_LIMIT, so playback reports the limit
        // rather than a server fault.
        429, 458, 509 -> PlaybackErrorCategory.PROVIDER_LIMIT
        // A 204 has no body to play, so it joins the EOF case. A status outside all these arms,
        // such as 404, falls to SOURCE_MALFORMED.
        204 -> PlaybackErrorCategory.EMPTY_RESPONSE
        in 500..599 -> PlaybackErrorCategory.HTTP_SERVER
        else -> PlaybackErrorCategory.SOURCE_MALFORMED
    }

    /**
     * Specific codes come before the two ranges, so they win even though many of them also fall
     * inside 2000..2999. Any other IO code, such as file-not-found, ends up as NETWORK.
     */
    private fun fromErrorCode(code: Int): PlaybackErrorCategory = when (code) {
        // Reached when the behind-live-window exception was not itself in the cause chain.
        PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> PlaybackErrorCategory.LIVE_WINDOW
        // Connection failures and timeouts are grouped together as NETWORK.
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
        PlaybackException.ERROR_CODE_TIMEOUT -> PlaybackErrorCategory.NETWORK
        // Without an HTTP status to read from the chain, a bad status is treated as a server
        // error.
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> PlaybackErrorCategory.HTTP_SERVER
        // Mirrors the CleartextNotPermittedException check in fromCause.
        PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> PlaybackErrorCategory.CLEAR_TEXT_BLOCKED
        // Malformed containers and malformed manifests both count as a broken source.
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
        PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> PlaybackErrorCategory.SOURCE_MALFORMED
        // Formats the device cannot parse or decode are grouped as FORMAT_UNSUPPORTED, separate
        // from outright decoder failures.
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
        PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED,
        PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
        PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES -> PlaybackErrorCategory.FORMAT_UNSUPPORTED
        // Decoder setup, query and runtime failures all map to DECODER; remaining codes in the
        // 6000s go to DRM.
        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
        PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
        PlaybackException.ERROR_CODE_DECODING_FAILED -> PlaybackErrorCategory.DECODER
        in 6000..6999 -> PlaybackErrorCategory.DRM
        in 2000..2999 -> PlaybackErrorCategory.NETWORK
        else -> PlaybackErrorCategory.UNKNOWN
    }
}
