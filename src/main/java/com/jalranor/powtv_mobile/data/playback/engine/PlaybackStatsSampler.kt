/*
 * Builds a PlaybackStats snapshot from an ExoPlayer on each call to sample. Frame and bit rates
 * come from the growth in rendered video frames and in bytes received by the app uid since the
 * previous call. The previous counts and call time are kept in instance fields, so reset should
 * clear them before a new session. The measured frame rate takes priority over the format's frame
 * rate, while the format's declared bitrate takes priority over the measured one.
 */
package com.jalranor.powtv_mobile.data.playback.engine

import android.content.Context
import android.net.TrafficStats
import android.os.SystemClock
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer

/**
 * Échantillonne les compteurs Media3 de lecture en [PlaybackStats].
 *
 * Les valeurs restent des meilleurs efforts.
 */
class PlaybackStatsSampler(context: Context) {

    /**
     * Received bytes are counted for the whole app uid, so any other network traffic from the app
     * also goes into the measured bitrate.
     */
    private val uid = context.applicationInfo.uid
    /**
     * Last accepted rates, kept between calls so a rejected interval reuses them instead of
     * dropping to 0.
     */
    private var derniersFps = 0f
    private var dernierDebit = 0L

    fun sample(player: ExoPlayer?): PlaybackStats {
        if (player == null) return PlaybackStats()
        val formatVideo = player.videoFormat
        val formatAudio = player.audioFormat
        val size = player.videoSize

        val maintenant = SystemClock.elapsedRealtime()
        // After reset lastTickMs is 0, so delta is the time since boot and is normally over 5 s,
        // which skips the rate update.
        val delta = maintenant - lastTickMs
        val compteurs = runCatching {
            player.videoDecoderCounters?.also { it.ensureUpdated() }
        }.getOrNull()
        val images = compteurs?.renderedOutputBufferCount?.toLong() ?: -1L
        // Les taux ne sont recalculés que sur un intervalle plausible (0,5 à 5 s).
        if (images >= 0L && lastFrames >= 0L && delta in 500..5_000 && images >= lastFrames) {
            // Example: 60 more frames over 2000 ms gives 60 * 1000 / 2000 = 30 fps.
            derniersFps = (images - lastFrames) * 1_000f / delta
        }
        // Counts are stored even when the interval was rejected, so the next call measures from
        // this sample.
        if (images >= 0L) lastFrames = images

        val octets = runCatching { TrafficStats.getUidRxBytes(uid) }.getOrDefault(-1L)
        if (octets >= 0L && lastBytes >= 0L && delta in 500..5_000 && octets >= lastBytes) {
            // Multiplying by 8 turns bytes into bits and by 1000 turns per-ms into per-second:
            // 250000 bytes over 1000 ms gives 2000000 bit/s.
            dernierDebit = (octets - lastBytes) * 8_000L / delta
        }
        if (octets >= 0L) lastBytes = octets
        lastTickMs = maintenant

        val debit = formatVideo?.bitrate?.takeIf { it > 0 }?.toLong() ?: dernierDebit
        val fps = derniersFps.takeIf { it > 0f }
            ?: formatVideo?.frameRate?.takeIf { it > 0f }
            ?: 0f
        return PlaybackStats(
            width = size.width,
            height = size.height,
            fps = fps,
            bitrateBps = debit,
            videoCodec = libelleCodec(formatVideo?.sampleMimeType),
            audioCodec = libelleCodec(formatAudio?.sampleMimeType),
        )
    }

    fun reset() {
        // -1 marks that no earlier sample exists, so the next call only records the counts.
        lastFrames = -1L
        lastBytes = -1L
        lastTickMs = 0L
        derniersFps = 0f
        dernierDebit = 0L
    }

    private var lastFrames = -1L
    private var lastBytes = -1L
    private var lastTickMs = 0L

    private companion object {
        /**
         * Unlisted MIME types fall back to the uppercased part after the slash.
         */
        fun libelleCodec(mime: String?): String? = when (mime?.lowercase()) {
            MimeTypes.VIDEO_H264 -> "H.264"
            MimeTypes.VIDEO_H265 -> "HEVC"
            MimeTypes.VIDEO_AV1 -> "AV1"
            MimeTypes.VIDEO_VP9 -> "VP9"
            MimeTypes.VIDEO_MPEG2 -> "MPEG-2"
            MimeTypes.AUDIO_AAC -> "AAC"
            MimeTypes.AUDIO_AC3 -> "AC3"
            MimeTypes.AUDIO_E_AC3 -> "EAC3"
            MimeTypes.AUDIO_MPEG -> "MP3"
            "audio/mpeg-l2" -> "MP2"
            MimeTypes.AUDIO_OPUS -> "Opus"
            null -> null
            else -> mime?.substringAfter('/')?.uppercase()
        }
    }
}
