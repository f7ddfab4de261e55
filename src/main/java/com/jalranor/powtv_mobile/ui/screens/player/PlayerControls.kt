/*
 * Provides the player screen's overlay controls and helpers: the glass-styled transport bar, the
 * episode side panel with its rows, a touch handler for the video surface, time formatting, Cast
 * handoff and construction of the phone ExoPlayer. The transport bar takes no player object; it
 * renders the position, duration and scrub values it is given and reports actions through
 * callbacks, so the caller owns seeking and scrub state. The gesture handler reads touches in the
 * Initial pass, before child composables do. It leaves single taps unconsumed so tap handlers
 * further down still receive them. buildPhoneExoPlayer and loadCurrentMediaToCast are plain
 * functions that act on the player instances passed to them.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import android.content.Context
import android.os.SystemClock
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.cast.CastPlayer
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import coil.compose.AsyncImage
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.playback.engine.AudioOnlyFfmpegRenderersFactory
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import com.jalranor.powtv_mobile.ui.viewmodel.PlayerEpisodeUi
import java.util.Locale
import kotlin.math.abs

/**
 * Accent colour used for the slider thumb and active track, the LIVE label, and the highlight and
 * check mark of the current episode row.
 */
private val PlayerAccent = Color(0xFFE50914)

/** Bouton rond « verre » des commandes du lecteur. */
@Composable
internal fun PlayerIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    IconButton(
        onClick = onClick,
        modifier = modifier.size(44.dp).glassCircle()
    ) {
        content()
    }
}

/**
 * Barre de transport : recul et avance de 10 s, lecture/pause, barre de progression déplaçable
 * (avec la part mise en tampon) et accès aux pistes audio et sous-titres. Pour un direct sans
 * durée connue, la barre laisse place à la mention « LIVE ».
 */
@Composable
internal fun GlassTransportBar(
    isPlaying: Boolean,
    isLive: Boolean,
    positionMs: Long,
    durationMs: Long,
    bufferedMs: Long,
    isScrubbing: Boolean,
    scrubFraction: Float,
    onPlayPause: () -> Unit,
    onSeekBack: () -> Unit,
    onSeekForward: () -> Unit,
    onScrubStart: (Float) -> Unit,
    onScrubEnd: (Float) -> Unit,
    onSubtitles: () -> Unit,
) {
    // The slider's finish callback is created once and could hold an old scrubFraction; reading
    // through this updated state makes onScrubEnd receive the newest value given by the caller.
    val latestFraction by rememberUpdatedState(scrubFraction)
    val hasDuration = durationMs > 0L
    // While scrubbing, the thumb follows the caller's scrub value rather than the player position,
    // so it does not jump back during a drag. Otherwise it shows position over duration, e.g.
    // 30000 of 120000 ms gives 0.25, clamped to 0..1. With no duration it shows 0.
    val fraction = when {
        isScrubbing -> scrubFraction
        hasDuration -> (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
        else -> 0f
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .glassPanel(RoundedCornerShape(22.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        // The seek bar is hidden for live streams and whenever the duration is zero or negative,
        // which also keeps the divisions below from dividing by zero.
        if (hasDuration && !isLive) {
            Box(modifier = Modifier.fillMaxWidth()) {
                // Drawn beneath the slider and centred on it; the slider's inactive track is
                // transparent, so this buffered fraction stays visible behind the thumb.
                LinearProgressIndicator(
                    progress = { (bufferedMs.toFloat() / durationMs).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(2.dp).align(Alignment.Center),
                    color = Color.White.copy(alpha = 0.35f),
                    trackColor = Color.White.copy(alpha = 0.12f)
                )
                // Each value change is forwarded as onScrubStart with the new fraction, so the
                // caller gets repeated calls during one drag and only one onScrubEnd when it
                // finishes.
                Slider(
                    value = fraction,
                    onValueChange = { f -> onScrubStart(f) },
                    onValueChangeFinished = { onScrubEnd(latestFraction) },
                    colors = SliderDefaults.colors(
                        thumbColor = PlayerAccent,
                        activeTrackColor = PlayerAccent,
                        inactiveTrackColor = Color.Transparent
                    )
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Shows "position / duration" through formatTime when there is a seekable duration,
            // otherwise the accent-coloured "LIVE" label, under the same condition that hides the
            // seek bar.
            Text(
                text = if (hasDuration && !isLive) "${formatTime(positionMs)} / ${formatTime(durationMs)}" else "LIVE",
                color = if (hasDuration && !isLive) Color.White else PlayerAccent,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onSeekBack, content = ComposableSingletonsOverlayPlayer.lambda_12)
            IconButton(
                onClick = onPlayPause,
                modifier = Modifier.size(48.dp).background(Color.White.copy(alpha = 0.16f), CircleShape)
            ) {
                Icon(
                    imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = stringResource(if (isPlaying) R.string.pause else R.string.play),
                    tint = Color.White
                )
            }
            IconButton(onClick = onSeekForward, content = ComposableSingletonsOverlayPlayer.lambda_13)
            // This weighted spacer and the weighted time label share the leftover width equally,
            // which pushes the last button to the far end of the row.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onSubtitles, content = ComposableSingletonsOverlayPlayer.lambda_14)
        }
    }
}

/** « 1:02:03 », ou « 4:05 » sous une heure. */
internal fun formatTime(ms: Long): String {
    // Negative input is clamped to zero, then sub-second milliseconds are truncated. Example:
    // 3723000 ms gives 3723 s, so h=1, m=2, s=3 and "1:02:03"; 245000 ms gives h=0 and "4:05";
    // -500 gives "0:00".
    val total = (ms.coerceAtLeast(0L) / 1000L)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    // Locale.ROOT keeps ASCII digits and the fixed layout whatever the device locale is.
    return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
    else String.format(Locale.ROOT, "%d:%02d", m, s)
}

/**
 * Panneau des épisodes de la série en cours, à droite de l'image : appui pour lancer un épisode,
 * coche pour le marquer vu ou non vu.
 */
@Composable
internal fun EpisodesPanel(
    episodes: List<PlayerEpisodeUi>,
    onPlay: (PlayerEpisodeUi) -> Unit,
    onToggleWatched: (PlayerEpisodeUi) -> Unit,
    onDismiss: () -> Unit,
) {
    val listState = rememberLazyListState()
    // S'ouvre sur l'épisode en cours.
    LaunchedEffect(episodes.isNotEmpty()) {
        val current = episodes.indexOfFirst { it.isCurrent }
        // indexOfFirst returns -1 when no episode is current, and index 0 is already at the top,
        // so a scroll happens only for a current episode further down.
        if (current > 0) listState.scrollToItem(current)
    }
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .widthIn(max = 380.dp)
                .background(Color.Black.copy(alpha = 0.88f))
                .padding(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.episodes),
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close), tint = Color.White)
                }
            }
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each item is keyed by episodeId, so rows keep their identity when episodes are
                // reordered or their watched state changes.
                items(
                    count = episodes.size,
                    key = EpisodesPanelKeyLambda({ (it as PlayerEpisodeUi).episodeId }, episodes),
                    contentType = EpisodesPanelContentTypeLambda(EpisodesPanelDefaultKey, episodes)
                ) { index -> EpisodesPanelItemContent(episodes, PlayerAccent, onPlay, onToggleWatched)(this, index) }
            }
        }
    }
}

/** Ligne d'épisode : vignette, « S1 E2 », titre, progression, et coche « vu ». */
@Composable
internal fun EpisodeRow(
    episode: PlayerEpisodeUi,
    accent: Color,
    onSelect: (PlayerEpisodeUi) -> Unit,
    onToggleWatched: (PlayerEpisodeUi) -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    // The current episode is marked by a tinted background and a thicker accent border. A tap
    // anywhere on the row except the check button calls onSelect.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (episode.isCurrent) accent.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.05f))
            .border(if (episode.isCurrent) 1.5.dp else 0.5.dp, if (episode.isCurrent) accent else Color.White.copy(alpha = 0.12f), shape)
            .clickable { onSelect(episode) }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = episode.imageUrl,
            contentDescription = null,
            modifier = Modifier
                .width(112.dp)
                .height(63.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.DarkGray),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Season plus optional episode number: season 1 and episodeNum 2 give "S1 E2"; a null
            // episodeNum gives just "S1".
            Text(
                text = "S${episode.season}" + (episode.episodeNum?.let { " E$it" } ?: ""),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 11.sp
            )
            Text(
                text = episode.title,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = if (episode.isCurrent) FontWeight.Bold else FontWeight.Normal,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // A partial-progress bar appears only for unwatched episodes with some progress; a
            // watched episode shows none whatever its progress value.
            if (!episode.watched && episode.progress > 0f) {
                Spacer(Modifier.height(4.dp))
                LinearProgressIndicator(
                    progress = { episode.progress },
                    modifier = Modifier.fillMaxWidth().height(2.dp),
                    color = accent,
                    trackColor = Color.White.copy(alpha = 0.2f)
                )
            }
        }
        // This nested button handles its own clicks, so toggling the watched state does not also
        // start the episode.
        IconButton(onClick = { onToggleWatched(episode) }) {
            Icon(
                imageVector = if (episode.watched) Icons.Filled.CheckCircle else Icons.Outlined.CheckCircle,
                contentDescription = stringResource(if (episode.watched) R.string.episode_watched else R.string.episode_unwatched),
                tint = if (episode.watched) accent else Color.White.copy(alpha = 0.6f)
            )
        }
    }
}

/**
 * Gestes de l'image, lus avant les enfants (passe Initial) : à deux doigts, zoom et déplacement ;
 * à un doigt, un glissé vertical règle la luminosité (moitié gauche) ou le volume (moitié droite).
 * Un appui simple n'est pas consommé, il reste aux détecteurs d'appui. [blockDragAt] écarte les
 * glissés qui commencent sur une zone réservée (la barre de transport).
 */
internal suspend fun PointerInputScope.detectTransformGesturesInitial(
    onGesture: (centroid: Offset, pan: Offset, zoom: Float, rotation: Float) -> Unit,
    onDrag: (isBrightness: Boolean, dragAmount: Float) -> Unit,
    onDragEnd: () -> Unit,
    blockDragAt: (Offset) -> Boolean = { false },
) {
    awaitEachGesture {
        // requireUnconsumed = false lets a gesture start even if another handler has already
        // consumed the down event.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        // The side is fixed at the first touch: a touch at x=300 on a 1000 px wide surface is on
        // the brightness side for the whole gesture, even if the finger crosses the middle.
        val isBrightness = down.position.x < size.width / 2f
        // Decided once per gesture from the first touch point; a blocked start still allows
        // two-finger zoom and pan, but never a one-finger drag.
        val dragAllowed = !blockDragAt(down.position)
        var dragging = false
        var totalX = 0f
        var totalY = 0f
        do {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            val pressed = event.changes.count { it.pressed }
            // With two or more fingers down, zoom, pan, centroid and rotation go to onGesture, and
            // changes are consumed only when zoom or pan actually moved, so children see no events
            // from an active pinch.
            if (pressed >= 2) {
                val zoom = event.calculateZoom()
                val pan = event.calculatePan()
                if (zoom != 1f || pan != Offset.Zero) {
                    onGesture(event.calculateCentroid(), pan, zoom, event.calculateRotation())
                    event.changes.forEach { it.consume() }
                }
            } else if (dragAllowed && pressed == 1) {
                // Only the pressed pointer's movement counts, so a pointer being lifted in the
                // same event is ignored.
                val change = event.changes.first { it.pressed }
                val delta = change.positionChange()
                // Until the drag starts, movement builds up without being consumed. Example: with
                // a touchSlop of 8 px, moves of (3,4) then (2,5) give totals (5,9); 9 > 8 and 9 >
                // 5, so the drag starts on that event.
                if (!dragging) {
                    totalX += delta.x
                    totalY += delta.y
                    // Le glissé ne démarre qu'au-delà du seuil et s'il est surtout vertical.
                    if (abs(totalY) > viewConfiguration.touchSlop && abs(totalY) > abs(totalX)) dragging = true
                }
                if (dragging) {
                    // Once started, every later vertical delta of the gesture is passed raw in
                    // pixels with no scaling; converting it into brightness or volume is left to
                    // the caller.
                    onDrag(isBrightness, delta.y)
                    change.consume()
                }
            }
        } while (event.changes.any { it.pressed })
        // onDragEnd fires only if a one-finger drag crossed the threshold, never after a plain tap
        // or a pinch alone.
        if (dragging) onDragEnd()
    }
}

/** Temps écoulé depuis [started] (horloge [SystemClock.elapsedRealtime]), en secondes. */
internal fun formatElapsed(started: Long): String =
    String.format(Locale.ROOT, "%.2f s", (SystemClock.elapsedRealtime() - started) / 1000.0)

/**
 * Envoie le média local en cours vers le récepteur Cast, à la même position ; la lecture locale
 * est mise en pause si l'envoi réussit.
 */
internal fun loadCurrentMediaToCast(
    scope: DisposableEffectScope,
    currentExoPlayer: State<ExoPlayer>,
    castPlayer: MutableState<CastPlayer?>,
    isCasting: MutableState<Boolean>,
) {
    val exo = currentExoPlayer.value
    // Nothing happens when there is no current media item or no Cast player yet; both are read at
    // call time from the state holders.
    val item = exo.currentMediaItem ?: return
    val cast = castPlayer.value ?: return
    // The local position and the item's metadata title are passed so the receiver can resume at
    // the same point. Local playback is paused and isCasting set only when castFromMediaItem
    // returns true, so a failed handoff leaves local playback running.
    if (castFromMediaItem(cast, item, exo.currentPosition, item.mediaMetadata.title?.toString())) {
        exo.pause()
        isCasting.value = true
    }
}

/**
 * Lecteur du téléphone : décodeurs Realtek en dernier, repli sur un autre décodeur en cas
 * d'échec, audio logiciel (FFmpeg) si le réglage le demande, pas de 10 s, et pause quand le son
 * bascule sur le haut-parleur (casque débranché).
 */
@OptIn(UnstableApi::class)
internal fun buildPhoneExoPlayer(context: Context, audioSoftwareDecoding: Boolean): ExoPlayer {
    val renderersFactory = if (audioSoftwareDecoding) {
        // In PREFER mode, extension renderers are tried before the platform ones, so software
        // audio decoding takes priority when the setting is on.
        AudioOnlyFfmpegRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
    } else {
        DefaultRenderersFactory(context)
    }
    // Both factory kinds get the same configuration: the default decoder list is re-sorted with
    // RealtekLastComparator, and decoder fallback lets the player try the next decoder in that
    // list if one fails to initialise. sortedWith is stable, so decoders the comparator ranks as
    // equal keep the default order.
    renderersFactory
        .setEnableDecoderFallback(true)
        .setMediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
            MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
                .sortedWith(RealtekLastComparator())
        }
    // Seek back and forward both move 10 s. The true flag on setAudioAttributes makes the player
    // handle audio focus itself, and becoming-noisy handling pauses playback when output moves to
    // the speaker.
    return ExoPlayer.Builder(context, renderersFactory)
        .setSeekBackIncrementMs(10_000L)
        .setSeekForwardIncrementMs(10_000L)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build(),
            true
        )
        .setHandleAudioBecomingNoisy(true)
        .build()
}
