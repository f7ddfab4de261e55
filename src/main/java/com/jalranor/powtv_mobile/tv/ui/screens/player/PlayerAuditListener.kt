/*
 * Reports ExoPlayer analytics events: it sets a Compose flag shared with the screen once the first
 * video frame is drawn, and writes dropped-frame bursts, video format changes and playback errors
 * to the PlayerAudit log tag.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener

class PlayerAuditListener(
    private val firstFrameRendered: MutableState<Boolean>
) : AnalyticsListener {
    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        firstFrameRendered.value = true
    }
    /**
     * Only batches of more than five dropped frames are logged, so a report of 5 is ignored while
     * 6 gives a warning with the elapsed milliseconds.
     */
    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) { if (droppedFrames > 5) Log.w("PlayerAudit", "\u26a0\ufe0f $droppedFrames frames perdues en ${elapsedMs}ms.") }
    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) { Log.i("PlayerAudit", "\uD83D\uDCFA Format: ${format.sampleMimeType} | ${format.width}x${format.height} | ${format.bitrate}bps") }
    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) { Log.e("PlayerAudit", "\u274c ${error.errorCodeName} - ${error.message}") }
}
