package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.playback.engine.PlaybackStats
import com.jalranor.powtv_mobile.data.recording.ActiveRecording
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import com.jalranor.powtv_mobile.ui.viewmodel.PlayerEpisodeUi
import java.util.Locale
import kotlin.collections.listOfNotNull
import kotlin.text.contains

// --- Audio track display helpers ----------------------------------------------

/** Map a channel count onto a familiar layout label. */
private fun channelLayoutLabel(channelCount: Int, stereo: String): String? = when (channelCount) {
    // Zero or negative counts fall through to null, so the track label then leaves out the layout.
    1 -> "Mono"
    2 -> stereo
    6 -> "5.1"
    8 -> "7.1"
    // Any other layout with three or more channels is shown as a plain channel count.
    else -> if (channelCount >= 3) "${channelCount}ch" else null
}

/** Map a media sample MIME type to a user-friendly codec label. */
private fun audioCodecLabel(mimeType: String?): String? {
    // Matching ignores case, and a null MIME type yields no codec label.
    val m = mimeType?.lowercase() ?: return null
    // Order matters: "eac3" contains "ac3", so it is tested first. "mpeg" comes last, so
    // "audio/mp4a-latm" is labelled AAC before the broader MP3 check. For example "audio/eac3"
    // gives "E-AC3".
    return when {
        "eac3" in m || "ec-3" in m || "ec3" in m -> "E-AC3"
        "ac3" in m || "ac-3" in m -> "AC3"
        "dts" in m -> "DTS"
        "truehd" in m -> "TrueHD"
        "aac" in m || "mp4a" in m -> "AAC"
        "opus" in m -> "Opus"
        "vorbis" in m -> "Vorbis"
        "flac" in m -> "FLAC"
        "mp3" in m || "mpeg" in m -> "MP3"
        else -> null
    }
}

/**
 * Combine a base audio-track label with the codec and channel layout derived from the
 * track's MIME type and channel count. Returns [base] unchanged when neither is known.
 */
private fun audioTrackLabel(base: String, mimeType: String?, channelCount: Int, stereo: String): String {
    // The codec comes before the layout, and either is dropped when unknown. Example: base
    // "English" with "audio/eac3" and 6 channels gives "English · E-AC3 5.1".
    val extra = listOfNotNull(audioCodecLabel(mimeType), channelLayoutLabel(channelCount, stereo))
    return if (extra.isEmpty()) base else "$base · ${extra.joinToString(" ")}"
}

/**
 * Card showing playback statistics: resolution / definition, frame rate, total bitrate,
 * and video/audio codecs. Only fields that are known appear; a "…" stands in when none
 * of resolution, frame rate or bitrate is known yet.
 */
@Composable
private fun TvPlaybackStatsCard(stats: PlaybackStats, modifier: Modifier = Modifier) {
    // Alpha 0xCC (204 of 255) makes the card about 80% opaque black over the video.
    Column(
        modifier = modifier
            .background(Color(0xCC000000), RoundedCornerShape(14.dp))
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (stats.resolution != null) {
            Text(
                text = buildString {
                    append(stats.resolution)
                    // The definition appears only alongside a known resolution, in parentheses
                    // after two spaces.
                    stats.definition?.let { append("  ($it)") }
                },
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        if (stats.fps > 0f) {
            // "%.0f" rounds, so 29.97 shows as "30 fps". The default locale decides how digits are
            // formatted.
            Text(
                text = String.format(Locale.getDefault(), "%.0f fps", stats.fps),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 16.sp,
            )
        }
        if (stats.bitrateBps > 0) {
            // Whether this line shows depends on bitrateBps, while the text prints bitrateMbps
            // with one decimal in the default locale.
            Text(
                text = String.format(Locale.getDefault(), "%.1f Mb/s", stats.bitrateMbps),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 16.sp,
            )
        }
        val codecs = listOfNotNull(stats.videoCodec, stats.audioCodec)
        // The video codec comes first, and when only one codec is known no separator is shown.
        if (codecs.isNotEmpty()) {
            Text(
                text = codecs.joinToString(" / "),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 14.sp,
            )
        }
        // Placeholder so the card isn't empty before any stats are known.
        if (stats.resolution == null && stats.fps <= 0f && stats.bitrateBps <= 0L) {
            // Codecs are not part of this test, so "…" can appear beneath a codec line when only
            // codecs are known.
            Text(text = "…", color = Color.White.copy(alpha = 0.6f), fontSize = 16.sp)
        }
    }
}

// --- Small state readers and writers -------------------------------------------
//
// Thin wrappers over state slots used by the player screen and the online subtitles dialog.

private fun readSubtitlesLoading(state: MutableState<Boolean>) = state.value
private fun writeSubtitlesLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readSubtitleOptions(state: MutableState<List<SubtitleOption>>): List<SubtitleOption> = state.value
private fun writeSubtitleOptions(state: MutableState<List<SubtitleOption>>, value: List<SubtitleOption>) {
    state.value = value
}
private fun readSubtitleText(state: MutableState<String>) = state.value
private fun writeSubtitleText(state: MutableState<String>, value: String) {
    state.value = value
}
private fun readSubtitleDelay(state: MutableState<Long?>): Long? = state.value
private fun writeSubtitleDelay(state: MutableState<Long?>, value: Long?) {
    state.value = value
}
private fun readPlaylistItem(state: State<PlaylistItem?>): PlaylistItem? = state.value
private fun readEpisodes(state: State<List<PlayerEpisodeUi>?>): List<PlayerEpisodeUi>? = state.value
private fun readActiveRecording(state: State<ActiveRecording?>): ActiveRecording? = state.value
private fun readPageCount(state: State<Int>): Int = state.value
private fun readFocusIndex(state: State<Int>): Int = state.value
private fun readSelectedRow(state: State<Int>): Int = state.value
private fun readEpgFocusIndex(state: State<Int>): Int = state.value
private fun readShowTopBar(state: State<Boolean>) = state.value
private fun readEpgPageWindow(state: State<Int>): Int = state.value
private fun readTitle(state: State<String?>) = state.value
private fun writeError(state: MutableState<PlaybackException?>, value: PlaybackException?) {
    state.value = value
}
private fun writePlayerView(state: MutableState<PlayerView?>, value: PlayerView?) {
    state.value = value
}
private fun writeTitle(state: MutableState<String>, value: String) {
    state.value = value
}
private fun readVideoWidth(state: State<Int>): Int = state.value
private fun readVideoHeight(state: State<Int>): Int = state.value
private fun writeSubtitle(state: MutableState<String>, value: String) {
    state.value = value
}
private fun writePlayer(state: MutableState<ExoPlayer?>, value: ExoPlayer?) {
    state.value = value
}
private fun writePresetIcon(state: MutableState<Pair<String, ImageVector>?>, value: Pair<String, ImageVector>?) {
    state.value = value
}
private fun writeMenu(state: MutableState<PlayerMenu?>, value: PlayerMenu?) {
    state.value = value
}
private fun writePlaybackStats(state: MutableState<PlaybackStats?>, value: PlaybackStats?) {
    state.value = value
}
