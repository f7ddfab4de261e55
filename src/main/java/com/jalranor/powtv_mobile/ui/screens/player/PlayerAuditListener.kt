/*
 * Writes one log line per playback event under the PlayerAudit tag, each prefixed with
 * formatElapsed applied to started. Load start and completion, format changes, video renderer
 * shutdown, dropped frames, errors and position jumps are covered. Errors go out at error level
 * and all other events at warning level. The listener keeps no state besides started, so each line
 * depends only on its event and that reference time.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import android.util.Log

import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData

/**
 * Trace, en temps reel (tag `PlayerAudit`), ce que le lecteur fait.
 */
@OptIn(UnstableApi::class)
class PlayerAuditListener(private val started: Long) : AnalyticsListener {

    /**
     * Only the URI is logged at start. Completion lines carry no URI, so overlapping loads cannot
     * be paired from these lines alone.
     */
    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        Log.w("PlayerAudit", "[${formatElapsed(started)}] chargement DEMARRE  uri=${loadEventInfo.uri}")
    }

    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        // Example: 500000 bytes in 250 ms is about 2 MB per second.
        Log.w("PlayerAudit", "[${formatElapsed(started)}] chargement TERMINE  ${loadEventInfo.bytesLoaded} octets en ${loadEventInfo.loadDurationMs} ms")
    }

    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        // trackFormat may be null, and then each field prints as null. Unknown width or height
        // prints as -1.
        Log.w("PlayerAudit", "[${formatElapsed(started)}] format en aval : ${mediaLoadData.trackFormat?.sampleMimeType} ${mediaLoadData.trackFormat?.width}x${mediaLoadData.trackFormat?.height}")
    }

    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        // bitrate prints -1 when unknown. A null evaluation prints the fallback text instead of
        // the integer result code.
        Log.w("PlayerAudit", "[${formatElapsed(started)}] format VIDEO : ${format.sampleMimeType} ${format.width}x${format.height} ${format.bitrate} b/s — reutilisation du decodeur : ${decoderReuseEvaluation?.result ?: "premier format"}")
    }

    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {
        Log.w("PlayerAudit", "[${formatElapsed(started)}] renderer VIDEO desactive")
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        // Example: 12 images over 1000 ms means about one frame in every five is lost at 60 frames
        // per second.
        Log.w("PlayerAudit", "[${formatElapsed(started)}] $droppedFrames images perdues en $elapsedMs ms")
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
        // This is the only handler that logs at error level. errorCodeName gives the symbolic
        // error code.
        Log.e("PlayerAudit", "[${formatElapsed(started)}] erreur : ${error.errorCodeName} — ${error.message}")
    }

    override fun onPositionDiscontinuity(
        eventTime: AnalyticsListener.EventTime,
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Any reason not listed here prints as reason= followed by its number.
        val raison = when (reason) {
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> "AUTO_TRANSITION (passage au media suivant)"
            Player.DISCONTINUITY_REASON_SEEK -> "SEEK (deplacement demande)"
            Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> "SEEK_ADJUSTMENT"
            Player.DISCONTINUITY_REASON_SKIP -> "SKIP"
            Player.DISCONTINUITY_REASON_REMOVE -> "REMOVE"
            Player.DISCONTINUITY_REASON_INTERNAL -> "INTERNAL (le moteur se recale seul)"
            else -> "reason=$reason"
        }
        // Example: a seek from 120000 to 130000 ms shows a 10-second jump.
        Log.w("PlayerAudit", "[${formatElapsed(started)}] discontinuite : $raison  ${oldPosition.positionMs} -> ${newPosition.positionMs} ms")
    }
}
