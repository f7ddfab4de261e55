/*
 * Builds the in-player dialog for picking an audio track, an embedded subtitle track, or a
 * subtitle found through an optional online handler, plus helpers that label tracks and swap a
 * downloaded subtitle into playback. TrackSelectionDialog reads the player's track groups on each
 * composition and keeps its tab, the online results, the error text and the id being applied in
 * remembered state. Entering the Online tab starts a search through the handler. Picking a result
 * goes to applyOnline, which downloads it, rebuilds the current media item with that subtitle
 * attached, and hands it to replaceCurrentItem at the saved position before closing the dialog.
 * The row composables here only draw a row and report clicks; they never touch the player
 * themselves.
 */
package com.jalranor.powtv_mobile.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import com.jalranor.powtv_mobile.ui.theme.liquidGlassOverlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Shared highlight colour for selected tabs, selected rows, spinners and the language badge.
 */
private val Accent = Color(0xFFE50914)
private val PanelShape = RoundedCornerShape(28.dp)
private val RowShape = RoundedCornerShape(14.dp)
private val PillShape = RoundedCornerShape(40.dp)

@Composable
fun TrackSelectionDialog(
    player: Player,
    onDismiss: () -> Unit,
    online: OnlineSubtitleHandler? = null,
) {
    // Tracks are read directly from the player while composing, not observed, so the lists reflect
    // the groups present when the dialog last recomposed.
    val tracks = player.currentTracks
    // Audio groups the player reports as unsupported are dropped, while every text group is kept
    // whatever its support flag.
    val audioTracks    = tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO && it.isSupported }
    val subtitleTracks = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
    // Starts on the audio list only when there is audio; with no audio groups the Subtitles tab is
    // the one shown selected.
    var showAudio       by remember { mutableStateOf(audioTracks.isNotEmpty()) }
    // Decides whether the Audio tab is drawn at all, so a stream with no supported audio shows
    // only Subtitles and, if a handler exists, Online.
    val hasAudio = audioTracks.isNotEmpty()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The states the list items write are kept as objects, so each item can be handed them.
    val onlineModeState    = remember { mutableStateOf(false) }
    var onlineMode      by onlineModeState
    var loadingOnline   by remember { mutableStateOf(false) }
    // Holds the file id of the online subtitle being downloaded, or null when none is; applyOnline
    // sets and clears it.
    val applyingIdState    = remember { mutableStateOf<Long?>(null) }
    // Null means no search has finished yet, which is distinct from an empty list returned by a
    // search that found nothing.
    val onlineResultsState = remember { mutableStateOf<List<SubtitleOption>?>(null) }
    var onlineResults   by onlineResultsState
    val onlineErrorState   = remember { mutableStateOf<String?>(null) }
    var onlineError     by onlineErrorState

    // Fetch online results the moment the user enters the Online tab.
    LaunchedEffect(onlineMode) {
        // Results are fetched once per dialog: after a success they stay cached, so leaving and
        // re-entering Online does not search again. After a failure onlineResults stays null, so
        // re-entering the tab retries the search.
        if (onlineMode && online != null && onlineResults == null && !loadingOnline) {
            loadingOnline = true
            onlineError = null
            try {
                online.search()
                    .onSuccess { results -> onlineResults = results; loadingOnline = false }
                    .onFailure { e -> onlineError = e.message ?: context.getString(R.string.subtitle_search_failed); loadingOnline = false }
            } finally {
                // Clears the spinner even if search throws or the effect is cancelled when
                // onlineMode changes mid-search.
                loadingOnline = false
            }
        }
    }

    // Turning off the platform default width lets the panel's fillMaxWidth span the screen, with
    // the outer 16dp padding acting as the margin.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The first padding is the gap around the panel and the second is the inner spacing,
        // because padding applied before glass sits outside the drawn background and padding after
        // it sits inside.
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp)
                .glass(PanelShape, Color.Black.copy(alpha = 0.85f), Color.White.copy(alpha = 0.12f))
                .padding(16.dp),
        ) {
            // Every tab has weight 1f, so two or three tabs split the row into equal widths.
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (hasAudio) {
                    SegmentTab(
                        label = stringResource(R.string.audio),
                        icon = Icons.Default.Check,
                        selected = !onlineMode && showAudio,
                        modifier = Modifier.weight(1f),
                        onClick = { onlineMode = false; showAudio = true },
                    )
                    Spacer(Modifier.width(8.dp))
                }
                SegmentTab(
                    label = stringResource(R.string.subtitles),
                    icon = Icons.Default.Check,
                    selected = !onlineMode && !showAudio,
                    modifier = Modifier.weight(1f),
                    onClick = { onlineMode = false; showAudio = false },
                )
                // The Online tab appears only when a handler was supplied; without one the dialog
                // never enters online mode.
                if (online != null) {
                    Spacer(Modifier.width(8.dp))
                    SegmentTab(
                        label = stringResource(R.string.online),
                        icon = Icons.Default.Search,
                        selected = onlineMode,
                        modifier = Modifier.weight(1f),
                        onClick = { onlineMode = true },
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Online mode is checked first, so it wins even though showAudio keeps its last value.
            // The rows sit in a lazy list, so a long list of tracks or results scrolls.
            LazyColumn {
                when {
                    // Error, spinner and results are independent items, so an error from a retry
                    // can show above results left from an earlier successful search.
                    onlineMode -> {
                        onlineError?.let { msg -> item { Text(msg, color = Color.White, fontSize = 12.sp) } }
                        if (loadingOnline) item { CircularProgressIndicator(color = Accent) }
                        val results = onlineResults.orEmpty()
                        if (online != null) {
                            // An empty or still-null result list adds no rows here, leaving only
                            // the error text or spinner, if any.
                            items(results.size, contentType = ItemContentTypeAt(NullItemType, results)) { i ->
                                ItemContentAt(results, online, scope, player, context, onDismiss, applyingIdState, onlineErrorState)(this, i)
                            }
                        }
                    }
                    showAudio -> {
                        // One row per track of each group, each selecting its own track.
                        audioTracks.forEach { group ->
                            items(group.length) { i -> TrackListItem(group, i, player, onDismiss)(this) }
                        }
                    }
                    else -> {
                        // The first row of the subtitle list is always the disabled-subtitles
                        // item, placed before the embedded tracks.
                        item { DisabledSubtitlesItem(subtitleTracks, player, onDismiss)(this) }
                        subtitleTracks.forEach { group ->
                            items(group.length) { i -> SubtitleTrackItem(group, i, player, onDismiss)(this) }
                        }
                        // Closes the embedded list with a row that takes the three shared states,
                        // so choosing it from this item can switch the dialog into online mode.
                        if (online != null) item { OnlineEntryItem(onlineResultsState, onlineErrorState, onlineModeState)(this) }
                    }
                }
            }
        }
    }
}

@Composable
private fun SegmentTab(label: String, icon: ImageVector, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // An unselected tab has a transparent background and border, so only its dimmed icon and text
    // are visible.
    val bg = if (selected) Accent.copy(alpha = 0.9f) else Color.Transparent
    val borderColor = if (selected) Color.White.copy(alpha = 0.25f) else Color.Transparent
    Row(
        modifier = modifier.clip(PillShape).background(bg)
            .then(if (selected) Modifier.liquidGlassOverlay(PillShape, Color.White.copy(alpha = 0.08f)) else Modifier)
            .border(width = 0.7.dp, color = borderColor, shape = PillShape)
            .clickable { onClick() }.padding(vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center,
    ) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = if (selected) Color.White else Color.White.copy(alpha = 0.6f))
        Spacer(Modifier.width(7.dp))
        Text(label, color = if (selected) Color.White else Color.White.copy(alpha = 0.6f), fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
    }
}

@Composable
internal fun TrackRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected row gets a faint accent fill, an accent border 1.5dp wide instead of 0.7dp, bold
    // text and a trailing check icon.
    val bg = if (selected) Accent.copy(alpha = 0.16f) else Color.White.copy(alpha = 0.05f)
    val borderColor = if (selected) Accent else Color.White.copy(alpha = 0.12f)
    Row(
        modifier = Modifier.fillMaxWidth().clip(RowShape).background(bg)
            .liquidGlassOverlay(RowShape, Color.White.copy(alpha = 0.04f))
            .border(width = (if (selected) 1.5 else 0.7).dp, color = borderColor, shape = RowShape)
            .clickable { onClick() }.padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Long labels are cut to one line with an ellipsis, and the weight keeps room for the
        // check icon on the right.
        Text(label, modifier = Modifier.weight(1f), color = Color.White, fontSize = 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, overflow = TextOverflow.Ellipsis, maxLines = 1)
        if (selected) Icon(Icons.Default.Check, null, modifier = Modifier.size(20.dp), tint = Accent)
    }
}

@Composable
internal fun OnlineEntryRow(onClick: () -> Unit) {
    // Drawn like an unselected TrackRow but with a search icon, so it reads as one more entry in
    // the subtitle list.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RowShape).background(Color.White.copy(alpha = 0.05f))
            .liquidGlassOverlay(RowShape, Color.White.copy(alpha = 0.04f))
            .border(width = 0.7.dp, color = Color.White.copy(alpha = 0.12f), shape = RowShape)
            .clickable { onClick() }.padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Search, null, modifier = Modifier.size(18.dp), tint = Accent)
        Spacer(Modifier.width(12.dp))
        Text(stringResource(R.string.search_online_subtitles), modifier = Modifier.weight(1f), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}

@Composable
internal fun OnlineSubRow(option: SubtitleOption, downloading: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RowShape).background(Color.White.copy(alpha = 0.05f))
            .liquidGlassOverlay(RowShape, Color.White.copy(alpha = 0.04f))
            .border(width = 0.7.dp, color = Color.White.copy(alpha = 0.12f), shape = RowShape)
            .clickable(enabled = !downloading) { onClick() }.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
    ) {
        // A small badge showing the option's language text as given.
        Box(modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(Accent.copy(alpha = 0.18f)).padding(horizontal = 7.dp, vertical = 3.dp), contentAlignment = Alignment.TopStart) {
            Text(option.language, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(option.release, color = Color.White, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // For example downloadCount 1200 with hearingImpaired true and aiTranslated false
            // gives "↓ 1200  ·  SDH"; the download count is always the first part.
            val tagParts = buildList { add("↓ ${option.downloadCount}"); if (option.hearingImpaired) add("SDH"); if (option.aiTranslated) add("IA") }
            Text(tagParts.joinToString("  ·  "), color = Color.White.copy(alpha = 0.5f), fontSize = 11.sp)
        }
        Spacer(Modifier.width(10.dp))
        // The download icon becomes a small spinner while downloading is true.
        if (downloading) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Accent, strokeWidth = 2.dp)
        else Icon(Icons.Default.CloudDownload, null, modifier = Modifier.size(20.dp), tint = Color.White.copy(alpha = 0.7f))
    }
}

/**
 * Order matters: clip first so the background and overlay stay inside the shape, then the border
 * is drawn on top along the same outline.
 */
private fun Modifier.glass(shape: Shape, background: Color, borderColor: Color): Modifier =
    clip(shape).background(background)
        .liquidGlassOverlay(shape, Color.White.copy(alpha = 0.05f))
        .border(width = 0.7.dp, color = borderColor, shape = shape)

/**
 * Returns a display name for a track, or null when neither argument yields one.
 */
internal fun trackLabel(label: String?, language: String?): String? {
    // A non-blank explicit label always wins over the language.
    val explicit = label?.takeIf { it.isNotBlank() }
    if (explicit != null) return explicit
    // The tag "und" is skipped as well as blank values, so such a track with no label gets null.
    val langTag = language?.takeIf { it.isNotBlank() && it != "und" } ?: return null
    return runCatching {
        // The language name comes from the device's default locale; for example "fr" gives
        // "French" on an English device, and "pt-BR" gives "Portuguese" since only the language
        // part is used.
        val display = Locale.forLanguageTag(langTag).displayLanguage
        val capitalized = display.replaceFirstChar { ch -> ch.uppercase() }
        // An empty display name becomes null, and any exception from the locale lookup is caught
        // by runCatching and also gives null.
        capitalized.ifBlank { null }
    }.getOrNull()
}

/**
 * Puts [newItem] in place of the current item at [positionMs]: subtitles turned off before are
 * turned on again, and the other items of a resolved playlist stay.
 */
fun Player.replaceCurrentItem(newItem: MediaItem, positionMs: Long) {
    // Text tracks are enabled again first, because a newly added subtitle would stay hidden if the
    // text track type was disabled earlier, for example by switching subtitles off.
    trackSelectionParameters = trackSelectionParameters
        .buildUpon()
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
        .build()
    val index = currentMediaItemIndex
    // Rebuilds the whole playlist with only the current slot swapped: with three items at index 1
    // the list becomes item 0, newItem, item 2, and playback restarts at index 1 at positionMs.
    setMediaItems((0 until mediaItemCount).map { if (it == index) newItem else getMediaItemAt(it) }, index, positionMs)
}

private fun audioCodecLabel(codecs: String?): String? {
    // Matching ignores case and looks for substrings, so a codecs string such as "mp4a.40.2" maps
    // to "AAC".
    val lower = codecs?.lowercase() ?: return null
    return when {
        // E-AC3 is tested before AC3 because "eac3" itself contains "ac3" and would otherwise be
        // labelled AC3.
        lower.contains("eac3") || lower.contains("ec-3") || lower.contains("ec3") -> "E-AC3"
        lower.contains("ac3") || lower.contains("ac-3") -> "AC3"
        lower.contains("dts") -> "DTS"
        lower.contains("truehd") || lower.contains("true-hd") -> "TrueHD"
        lower.contains("aac") || lower.contains("mp4a") -> "AAC"
        lower.contains("opus") -> "Opus"
        lower.contains("vorbis") -> "Vorbis"
        lower.contains("flac") -> "FLAC"
        lower.contains("mp3") || lower.contains("mpeg") -> "MP3"
        else -> null
    }
}

@Composable
private fun channelLayoutLabel(channels: Int): String? = when {
    channels == 1 -> "Mono"
    // Only the stereo name comes from string resources, which is why this function must be a
    // composable.
    channels == 2 -> stringResource(R.string.stereo)
    channels == 6 -> "5.1"
    channels == 8 -> "7.1"
    channels >= 3 -> "${channels}ch"
    else -> null
}

@Composable
internal fun audioTrackLabel(base: String, codecs: String?, channelCount: Int): String {
    // Either part may be missing; for example base "English", codecs "mp4a.40.2" and 6 channels
    // gives "English · AAC 5.1", while no known codec and 0 channels returns just "English".
    val parts = listOfNotNull(audioCodecLabel(codecs), channelLayoutLabel(channelCount))
    return if (parts.isEmpty()) base else "$base · ${parts.joinToString(" ")}"
}

/** Downloads the chosen subtitle and reloads the current item with it at the same position. */
internal fun applyOnline(
    handler: OnlineSubtitleHandler,
    scope: CoroutineScope,
    applyingId: MutableState<Long?>,
    onlineError: MutableState<String?>,
    player: Player,
    context: Context,
    onDismiss: () -> Unit,
    opt: SubtitleOption,
) {
    // The whole download runs in the caller's scope, so work started from the dialog can be
    // cancelled with that scope.
    scope.launch {
        // Set before the download starts and cleared on each path that ends it: no current item,
        // success and failure.
        applyingId.value = opt.fileId
        // Clears an error left by an earlier search or download so it does not remain shown during
        // this attempt.
        onlineError.value = null
        handler.download(opt.fileId)
            .onSuccess { uri ->
                val item = player.currentMediaItem ?: run {
                    // With nothing playing there is no item to attach the subtitle to, so the
                    // download result is dropped and an error is shown instead.
                    onlineError.value = context.getString(R.string.playback_unavailable)
                    applyingId.value = null
                    return@onSuccess
                }
                // Read before setMediaItems, which resets the position. It is then passed as
                // the start position so playback resumes at the same point.
                val resumePosition = player.currentPosition
                // The downloaded file is declared as SubRip, the language is lower-cased (for
                // example "EN" becomes "en"), and the default selection flag makes the track
                // selector prefer it.
                val sub = MediaItem.SubtitleConfiguration.Builder(uri)
                    .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                    .setLanguage(opt.language.lowercase())
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .setLabel("OpenSubtitles · ${opt.language}")
                    .build()
                // The new configuration list replaces any subtitle configurations the item already
                // had instead of adding to them.
                val newItem = item.buildUpon()
                    .setSubtitleConfigurations(listOf(sub)).build()
                player.replaceCurrentItem(newItem, resumePosition)
                // prepare moves a player that is idle, for example after an error, into loading
                // the new item; playWhenReady then starts playback once it is ready.
                player.prepare()
                player.playWhenReady = true
                applyingId.value = null
                Toast.makeText(context, context.getString(R.string.subtitle_loaded), Toast.LENGTH_SHORT).show()
                // The dialog closes only on success; on failure it stays open so the error text is
                // visible and another option can be tried.
                onDismiss()
            }
            .onFailure { e ->
                onlineError.value = e.message ?: context.getString(R.string.subtitle_download_failed)
                applyingId.value = null
            }
    }
}
