/*
 * Hosts the app-wide video player on top of every screen. OverlayPlayer reads the decoder setting:
 * it either hands the stream to an external app and closes, or composes OverlayPlayerContent,
 * which owns one ExoPlayer for as long as it stays composed. That content loads each new URL with
 * its headers, DRM and resume position, and mirrors player events into local Compose state. It
 * registers effects for Trakt, analytics, Cast sessions, the lifecycle and picture-in-picture, and
 * saves progress every five seconds and on close. The UI switches between a bottom-right mini
 * player and a full-screen view with a gesture layer, overlays, top and bottom control bars and an
 * episodes panel. Effects are disposed in reverse order of declaration, so the release effect
 * declared first runs last.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.SystemClock
import android.util.TypedValue
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.util.Consumer
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.cast.CastPlayer
import androidx.media3.common.C
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.playback.engine.IptvDrm
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import com.jalranor.powtv_mobile.ui.components.OnlineSubtitleHandler
import com.jalranor.powtv_mobile.ui.components.TrackSelectionDialog
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PlayerState
import com.jalranor.powtv_mobile.util.ExternalPlayer
import com.jalranor.powtv_mobile.util.StreamUrlParser
import kotlinx.coroutines.delay

/** Moteur de lecture du réglage « moteur » : 2 = VLC, 3 = autre application. */
private const val ENGINE_VLC = 2
/**
 * Any other decoderMode value keeps playback in the built-in player.
 */
private const val ENGINE_OTHER = 3

/** Fenêtre, depuis le début d'un épisode, où « Passer l'intro » est proposé, et le saut fait. */
private const val SKIP_INTRO_WINDOW_MS = 180_000L
/**
 * For example, at 0:30 the button jumps to 1:55. It is offered only while the position is under
 * 3:00 and the duration is over 85 s.
 */
private const val SKIP_INTRO_JUMP_MS = 85_000L

/**
 * Lecteur global de l'application, posé par-dessus tous les écrans : plein écran avec ses
 * commandes, ou mini-lecteur quand il est réduit. Il lit le média de [GlobalPlayerViewModel]
 * (reprise, progression, épisodes, Trakt, sous-titres en ligne) ; les réglages de lecture (moteur
 * externe, audio logiciel, son en arrière-plan) viennent de [PlayerViewModel].
 */
@Composable
fun OverlayPlayer(
    viewModel: GlobalPlayerViewModel,
    modifier: Modifier = Modifier,
    settings: PlayerViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val playerState = viewModel.playerState.collectAsState()
    // Lus ici, en continu, pour que le réglage soit connu avant le premier appui sur « lire ».
    val decoderMode by settings.decoderMode.collectAsState()
    // audioSoftwareDecoding matters here because OverlayPlayerContent reads it only once, through
    // .value, when it builds the ExoPlayer.
    settings.audioSoftwareDecoding.collectAsState()
    settings.backgroundAudioEnabled.collectAsState()
    val state = playerState.value
    val url = state.url
    // Modes 2 and 3 both count as external. Both the effect below and the early return rely on
    // this flag.
    val externalEngine = decoderMode == ENGINE_VLC || decoderMode == ENGINE_OTHER

    // Moteur externe : le flux part vers VLC ou le sélecteur d'applications, et le lecteur intégré
    // se referme.
    LaunchedEffect(url, externalEngine) {
        // The effect runs only for a visible, non-blank URL with an external engine. isVisible is
        // read as it was when the effect launched and is not one of its keys.
        if (url.isNullOrBlank() || !state.isVisible || !externalEngine) return@LaunchedEffect
        // Only the parsed URL and a title are sent out; the headers that StreamUrlParser returns
        // are not passed on. A blank title is sent as null.
        val streamUrl = StreamUrlParser.parse(url).url
        val title = viewModel.mediaTitle.value.ifBlank { null }
        if (decoderMode == ENGINE_VLC) {
            ExternalPlayer.openVlc(context, streamUrl, title)
        } else {
            ExternalPlayer.openExternalChooser(context, streamUrl, title)
        }
        // Closing right after the hand-off means the built-in overlay is never composed for this
        // URL.
        viewModel.close()
    }

    // The same three conditions gate the content, so the in-app player never starts for an
    // external engine, even in the frame before the effect closes it.
    if (!state.isVisible || url.isNullOrBlank() || externalEngine) return
    OverlayPlayerContent(viewModel, settings, playerState, url, modifier)
}

@OptIn(UnstableApi::class)
@Composable
private fun OverlayPlayerContent(
    viewModel: GlobalPlayerViewModel,
    settings: PlayerViewModel,
    playerState: State<PlayerState>,
    url: String,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // The activity is looked up once per context and used for PiP, orientation and the system
    // bars. It may be null.
    val activity = remember(context) { findActivity(context) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val density = LocalDensity.current
    val state = playerState.value
    val title by viewModel.mediaTitle.collectAsState()
    val episodes = viewModel.episodes.collectAsState()
    val dnsServer by viewModel.dnsServer.collectAsState()
    val subtitleSize by viewModel.subtitleSize.collectAsState()
    val subtitleColor by viewModel.subtitleColor.collectAsState()
    val backgroundAudio by settings.backgroundAudioEnabled.collectAsState()

    // Built once while this content stays composed, with the audio-decoding setting read at that
    // moment. A later change to that setting takes effect only after the content leaves and
    // re-enters composition.
    val exoPlayer = remember { buildPhoneExoPlayer(context, settings.audioSoftwareDecoding.value) }
    // Listeners, disposables and the progress provider read the player through this holder at call
    // time instead of capturing it.
    val currentExoPlayer = rememberUpdatedState(exoPlayer)
    // Stays null until a Cast session sets it. isCasting chooses between the cast player and the
    // local player for polling and the transport bar.
    val castPlayer = remember { mutableStateOf<CastPlayer?>(null) }
    val isCasting = remember { mutableStateOf(false) }

    val isControlsVisible = remember { mutableStateOf(true) }
    // Time of the last interaction. The auto-hide effect uses it both as a key and for its final
    // check.
    val lastInteraction = remember { mutableStateOf(System.currentTimeMillis()) }
    val isLocked = remember { mutableStateOf(false) }
    val showEpisodes = remember { mutableStateOf(false) }
    val showSubtitleDialog = remember { mutableStateOf(false) }
    val resizeMode = remember { mutableStateOf(AspectRatioFrameLayout.RESIZE_MODE_FIT) }
    // Pinch zoom and pan are applied through graphicsLayer. A scale above 1 shows the reset button
    // in the top bar.
    val videoScale = remember { mutableFloatStateOf(1f) }
    val videoOffsetX = remember { mutableFloatStateOf(0f) }
    val videoOffsetY = remember { mutableFloatStateOf(0f) }
    val boxSize = remember { mutableStateOf(IntSize.Zero) }
    val seekOverlayValue = remember { mutableStateOf<Int?>(null) }
    val accumulatedVolume = remember { mutableStateOf(0f) }
    val volumeLevel = remember { mutableStateOf(0f) }
    val showVolumeOverlay = remember { mutableStateOf(false) }
    val brightnessLevel = remember { mutableStateOf(0.5f) }
    val showBrightnessOverlay = remember { mutableStateOf(false) }
    val isPlayingState = remember { mutableStateOf(false) }
    // Starts from the state's flag and is recomputed on every player event batch.
    val isLiveStream = remember { mutableStateOf(state.isLiveContent == true) }
    val positionMs = remember { mutableStateOf(0L) }
    val durationMs = remember { mutableStateOf(0L) }
    val bufferedMs = remember { mutableStateOf(0L) }
    val isScrubbing = remember { mutableStateOf(false) }
    val scrubFraction = remember { mutableFloatStateOf(0f) }
    val playbackState = remember { mutableIntStateOf(Player.STATE_IDLE) }
    val playerError = remember { mutableStateOf<PlaybackException?>(null) }
    // Starts from the activity's current PiP mode and is then updated by the PiP listener below.
    val isInPip = remember { mutableStateOf(activity?.isInPictureInPictureMode == true) }
    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    // Déclaré en premier : libéré en dernier, après le retrait des écouteurs ci-dessous. La
    // progression est enregistrée avant la libération.
    DisposableEffect(exoPlayer) {
        PlayerReleaseDisposable(activity, this, viewModel, isCasting, castPlayer, currentExoPlayer, playerState, exoPlayer)
    }

    // Nouveau média : flux (une playlist .m3u est remplacée par ses entrées), en-têtes et DRM de
    // l'élément, reprise à la dernière position enregistrée.
    LaunchedEffect(url) {
        // Per-URL UI state is reset first, so an error, lock or open panel from the previous item
        // does not carry over.
        playerError.value = null
        isLocked.value = false
        showEpisodes.value = false
        val parsed = StreamUrlParser.parse(url)
        // A failed or empty resolution falls back to the single parsed URL, so playback still
        // tries the URL as given.
        val urls = runCatching { viewModel.resolveMediaItems(url, parsed.headers) }
            .getOrNull().orEmpty().ifEmpty { listOf(parsed.url) }
        // If the lookup fails, item is null. DRM then gets a null type and key, and the title has
        // no name to fall back on.
        val item = state.localId?.let { runCatching { viewModel.playlistRepository.getItem(it) }.getOrNull() }
        val drm = IptvDrm.buildDrmConfiguration(item?.drmLicenseType, item?.drmLicenseKey)
        // The DNS server is read when the effect launches and is not a key, so changing it affects
        // only the next URL. Every source shares these headers and the retry policy.
        val factory = DefaultMediaSourceFactory(viewModel.getDataSourceFactory(context, parsed.headers, dnsServer))
            .setLoadErrorHandlingPolicy(RetryLoadErrorHandlingPolicy())
        // Each resolved URL becomes one MediaSource with the same DRM configuration and title. A
        // blank mediaTitle falls back to the item's name.
        val sources: List<MediaSource> = urls.map { streamUrl ->
            val mediaItem = buildPlayerMediaItem(streamUrl).buildUpon()
                .setDrmConfiguration(drm)
                .setMediaMetadata(MediaMetadata.Builder().setTitle(title.ifBlank { item?.name }).build())
                .build()
            // Un type que ce lecteur ne sait pas lire (module absent) est tenté en lecture simple.
            runCatching { factory.createMediaSource(mediaItem) }
                .getOrElse { factory.createMediaSource(mediaItem.buildUpon().setMimeType(null).build()) }
        }
        // Live content never resumes. For other content, a null saved position becomes
        // C.TIME_UNSET, so Media3 starts at the default position.
        val resume = if (state.isLiveContent == true) null else settings.getResumePositionMs(state.localId, state.episodeId)
        exoPlayer.setMediaSources(sources, 0, resume ?: C.TIME_UNSET)
        exoPlayer.prepare()
        // Playback starts on its own as soon as preparation completes.
        exoPlayer.playWhenReady = true
    }

    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                isPlayingState.value = isPlaying
            }

            override fun onPlaybackStateChanged(state: Int) {
                playbackState.intValue = state
                // Reaching READY clears any error, for example after Retry has re-prepared the
                // player.
                if (state == Player.STATE_READY) playerError.value = null
            }

            override fun onPlayerError(error: PlaybackException) {
                playerError.value = error
                // Controls are forced visible so the error stays reachable. The auto-hide effect
                // also skips while an error is set.
                isControlsVisible.value = true
            }

            override fun onEvents(player: Player, events: Player.Events) {
                // An explicit isLiveContent in the state wins. Only when it is null does the
                // player decide: the stream is live if the current item is flagged live or has no
                // known duration.
                isLiveStream.value = playerState.value.isLiveContent
                    ?: (player.isCurrentMediaItemLive || player.duration == C.TIME_UNSET)
            }
        }
        exoPlayer.addListener(listener)
        onDispose { exoPlayer.removeListener(listener) }
    }

    // Scrobble Trakt : lecture, pause et fin, avec la position lue à la demande.
    DisposableEffect(exoPlayer) {
        val trakt = TraktListener(viewModel)
        exoPlayer.addListener(trakt)
        // The provider returns position and duration only once the local player's duration is
        // positive, and null before that, for example before the first READY.
        viewModel.progressProvider = {
            val p = currentExoPlayer.value
            if (p.duration > 0L) p.currentPosition to p.duration else null
        }
        TraktListenerDisposable(this, viewModel, trakt, currentExoPlayer)
    }

    DisposableEffect(exoPlayer) {
        // The audit listener receives the elapsed-realtime clock at the moment the effect starts.
        val audit = PlayerAuditListener(SystemClock.elapsedRealtime())
        exoPlayer.addAnalyticsListener(audit)
        AnalyticsListenerDisposable(this, audit, currentExoPlayer)
    }

    // Cast : une session qui démarre emporte le média en cours, une session qui se termine le
    // rend au lecteur local. Sans services Google, rien n'est branché.
    DisposableEffect(Unit) {
        // Keyed on Unit, so the session listener is registered once. If getSharedInstance throws,
        // Cast is treated as unavailable.
        val castContext = runCatching { CastContext.getSharedInstance(context) }.getOrNull()
        if (castContext == null) {
            // Without a Cast context, disposal has nothing to remove.
            EmptyDisposableResult()
        } else {
            val sessionListener = CastSessionListener(castContext, castPlayer, this, currentExoPlayer, isCasting)
            castContext.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
            onDispose {
                castContext.sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)
            }
        }
    }

    // Position, durée et tampon pour la barre de transport ; progression enregistrée toutes les
    // cinq secondes (position de fin pour les dix dernières secondes).
    LaunchedEffect(exoPlayer) {
        var tick = 0
        while (true) {
            delay(500L)
            // During a cast session the cast player is polled instead of the local one.
            val p: Player = castPlayer.value?.takeIf { isCasting.value } ?: exoPlayer
            // The position is frozen while the user drags the seek bar, so polling does not pull
            // the thumb back.
            if (!isScrubbing.value) positionMs.value = p.currentPosition
            // An unknown duration (C.TIME_UNSET, which is negative) is shown as 0.
            durationMs.value = p.duration.coerceAtLeast(0L)
            bufferedMs.value = p.bufferedPosition
            tick++
            if (tick % 10 == 0) {
                // The loop runs every 500 ms, so every tenth tick saves progress, that is every 5
                // s.
                val s = playerState.value
                val pos = p.currentPosition
                val dur = p.duration
                // A save needs a known duration and a started position, or a live stream. For
                // example, position 0 at the start of a film saves nothing.
                if ((dur > 0 && pos > 0) || isLiveStream.value) {
                    // In the last 10 s the full duration is saved as the position: duration
                    // 3_600_000 with position 3_592_000 saves 3_600_000. A negative duration is
                    // saved as 0.
                    viewModel.saveProgress(
                        s.localId,
                        if (dur > 0 && pos >= dur - 10_000L) dur else pos,
                        if (dur < 0) 0L else dur,
                        s.seriesId,
                        s.episodeId
                    )
                }
            }
        }
    }

    // Les commandes s'effacent après quatre secondes sans geste, sauf en pause ou sur une erreur.
    LaunchedEffect(isControlsVisible.value, lastInteraction.value, isPlayingState.value) {
        // Hiding is skipped while controls are already hidden, playback is paused or an error is
        // shown. playerError is not a key, so it is checked only when one of the keys changes.
        if (!isControlsVisible.value || !isPlayingState.value || playerError.value != null) return@LaunchedEffect
        delay(4_000L)
        // Any change to lastInteraction relaunches the effect and restarts the 4 s wait. For
        // example, a tap at 2 s hides the controls at 6 s.
        if (System.currentTimeMillis() - lastInteraction.value >= 4_000L) isControlsVisible.value = false
    }
    LaunchedEffect(seekOverlayValue.value) {
        if (seekOverlayValue.value != null) {
            // The seek label is cleared 700 ms after it is set.
            delay(700L)
            seekOverlayValue.value = null
        }
    }

    // Application en arrière-plan : la lecture s'arrête, sauf en PiP (ou en route vers le PiP) et
    // quand le son en arrière-plan est activé.
    DisposableEffect(lifecycleOwner, backgroundAudio) {
        // Keyed on backgroundAudio, so the observer is replaced when the setting changes and reads
        // the current value.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                val inPip = activity?.isInPictureInPictureMode == true || PipCoordinator.systemPipRequested
                // Playback is only paused, not released, so it can continue when the app returns.
                if (!inPip && !backgroundAudio) exoPlayer.pause()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // En PiP, seule l'image reste : pas de commandes ni de panneau.
    DisposableEffect(activity) {
        val componentActivity = activity as? ComponentActivity
        val consumer = Consumer<PictureInPictureModeChangedInfo> { info ->
            isInPip.value = info.isInPictureInPictureMode
            if (info.isInPictureInPictureMode) {
                // Entering PiP hides the controls and closes the panel. Leaving PiP does not bring
                // the controls back.
                isControlsVisible.value = false
                showEpisodes.value = false
            }
        }
        componentActivity?.addOnPictureInPictureModeChangedListener(consumer)
        onDispose { componentActivity?.removeOnPictureInPictureModeChangedListener(consumer) }
    }

    // Plein écran : barres système masquées, réaffichées en réduisant ou en fermant.
    DisposableEffect(state.isMinimized) {
        // The effect re-runs on every minimize and expand. With no activity, the bars are left as
        // they are.
        if (!state.isMinimized && activity != null) {
            WindowInsetsControllerCompat(activity.window, activity.window.decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        SystemBarsDisposable(activity)
    }

    BackHandler(enabled = !state.isMinimized) {
        // Back closes the episodes panel first and minimizes only on the next press. While
        // minimized, the handler is disabled, so back reaches the screens below.
        if (showEpisodes.value) showEpisodes.value = false else viewModel.minimize()
    }

    // Uses the same save rule as the polling loop, but always reads the local ExoPlayer, even
    // during a cast session.
    val closePlayer: () -> Unit = {
        val s = playerState.value
        val pos = exoPlayer.currentPosition
        val dur = exoPlayer.duration
        if ((dur > 0 && pos > 0) || isLiveStream.value) {
            viewModel.saveProgress(s.localId, if (dur > 0 && pos >= dur - 10_000L) dur else pos, if (dur < 0) 0L else dur, s.seriesId, s.episodeId)
        }
        viewModel.close()
    }

    // Each layout composes its own PlayerView. update re-attaches the player only when it differs,
    // and re-applies the resize mode and subtitle style on each update.
    val playerView: @Composable (Modifier) -> Unit = { viewModifier ->
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The built-in controller is turned off because all controls are Compose
                    // overlays.
                    useController = false
                    // The shutter is black, so the view stays black before the first frame.
                    setShutterBackgroundColor(android.graphics.Color.BLACK)
                    player = exoPlayer
                }
            },
            modifier = viewModifier,
            update = { pv ->
                if (pv.player !== exoPlayer) pv.player = exoPlayer
                pv.resizeMode = resizeMode.value
                pv.subtitleView?.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSize.toFloat())
                pv.subtitleView?.setStyle(
                    CaptionStyleCompat(
                        subtitleColor,
                        android.graphics.Color.TRANSPARENT,
                        android.graphics.Color.TRANSPARENT,
                        CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                        android.graphics.Color.BLACK,
                        null
                    )
                )
            }
        )
    }

    // In PiP the full layout is used even when minimized, so the PiP window shows the video rather
    // than the small card.
    if (state.isMinimized && !isInPip.value) {
        // Mini-lecteur en bas à droite ; le reste de l'écran reste utilisable.
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.BottomEnd) {
            // At 220 dp wide and 16:9, the card is about 124 dp tall, placed 12 dp from the right
            // and 96 dp from the bottom.
            Box(
                modifier = Modifier
                    .padding(end = 12.dp, bottom = 96.dp)
                    .width(220.dp)
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.Black)
                    .clickable { viewModel.expand() }
            ) {
                playerView(Modifier.fillMaxSize())
                IconButton(
                    onClick = closePlayer,
                    modifier = Modifier.align(Alignment.TopEnd).size(36.dp),
                    content = ComposableSingletonsOverlayPlayer.lambda_1
                )
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(6.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp))
                        .clickable { viewModel.expand() }
                ) {
                    ComposableSingletonsOverlayPlayer.lambda_2()
                }
            }
        }
        // Returning here keeps the full-screen controls, gestures and dialogs out of the
        // composition while minimized.
        return
    }

    // 140 dp converted to pixels for the gesture handler, for example 420 px at density 3.
    val transportExclusionPx = with(density) { 140.dp.toPx() }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .onSizeChanged { boxSize.value = it }
    ) {
        // graphicsLayer scales and moves only what is drawn. The PlayerView keeps its full-size
        // layout.
        playerView(
            Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = videoScale.floatValue
                    scaleY = videoScale.floatValue
                    translationX = videoOffsetX.floatValue
                    translationY = videoOffsetY.floatValue
                }
        )

        // Couche des gestes, au-dessus de l'image et sous les commandes.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(isLocked.value, showEpisodes.value) {
                    // Both pointerInput blocks restart when the lock or panel state changes, so
                    // their handlers see the new values. This one receives the volume, brightness,
                    // zoom and resize state.
                    VideoGestureHandler(
                        isLocked, showEpisodes, videoScale, videoOffsetX, videoOffsetY, resizeMode, audioManager,
                        activity, boxSize, accumulatedVolume, volumeLevel, showVolumeOverlay, brightnessLevel,
                        showBrightnessOverlay, transportExclusionPx, isControlsVisible
                    )(this)
                }
                .pointerInput(isLocked.value, showEpisodes.value) {
                    // A second detector on the same layer handles seeking and showing the
                    // controls, working on the cast or local player.
                    detectOverlayGestures(
                        showEpisodes, isLocked, isCasting, castPlayer, currentExoPlayer, boxSize,
                        seekOverlayValue, isControlsVisible, lastInteraction
                    )
                }
        )

        // The spinner shows only while buffering with no error, so it never covers the error
        // panel.
        if (playbackState.intValue == Player.STATE_BUFFERING && playerError.value == null) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color.White)
        }

        // The error code name is shown under the message. The panel stays until READY or Retry
        // clears the error.
        playerError.value?.let { error ->
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(24.dp)
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(12.dp))
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(stringResource(R.string.playback_error), color = Color.White, fontWeight = FontWeight.Bold)
                Text(error.errorCodeName, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
                // Retry clears the error first, then prepare() re-prepares the media already set
                // and play() resumes.
                Button(
                    onClick = {
                        playerError.value = null
                        exoPlayer.prepare()
                        exoPlayer.play()
                    },
                    modifier = Modifier.padding(top = 8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE50914))
                ) {
                    Text(stringResource(R.string.retry))
                }
            }
        }

        // The sign chooses both side and text: 10 shows "+10s" on the right, and -10 shows "-10s"
        // on the left.
        seekOverlayValue.value?.let { seconds ->
            Text(
                text = if (seconds > 0) "+${seconds}s" else "${seconds}s",
                modifier = Modifier
                    .align(if (seconds > 0) Alignment.CenterEnd else Alignment.CenterStart)
                    .padding(horizontal = 48.dp),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // If both flags are set, volume takes priority.
        if (showVolumeOverlay.value || showBrightnessOverlay.value) {
            LevelOverlay(
                level = if (showVolumeOverlay.value) volumeLevel.value else brightnessLevel.value,
                alignment = if (showVolumeOverlay.value) Alignment.CenterEnd else Alignment.CenterStart
            )
        }

        // Both bars use this single value, so they fade in and out together. A lock, PiP or the
        // open panel hides them regardless of the visible flag.
        val controlsShown = isControlsVisible.value && !isLocked.value && !isInPip.value && !showEpisodes.value
        AnimatedVisibility(
            visible = controlsShown,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                PlayerIconButton(onClick = { viewModel.minimize() }, content = ComposableSingletonsOverlayPlayer.lambda_5)
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (episodes.value.isNotEmpty()) {
                    // The episodes button appears only when the episode list is not empty.
                    PlayerIconButton(onClick = { showEpisodes.value = true }, content = ComposableSingletonsOverlayPlayer.lambda_8)
                }
                // The reset button appears once zoomed in and returns scale, offset and resize
                // mode to their defaults in one tap.
                if (videoScale.floatValue > 1f) {
                    PlayerIconButton(
                        onClick = {
                            videoScale.floatValue = 1f
                            videoOffsetX.floatValue = 0f
                            videoOffsetY.floatValue = 0f
                            resizeMode.value = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        },
                        content = ComposableSingletonsOverlayPlayer.lambda_9
                    )
                }
                // Toggles between sensor landscape and unspecified. Any other requested
                // orientation goes to sensor landscape.
                PlayerIconButton(
                    onClick = {
                        activity?.requestedOrientation =
                            if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            } else {
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            }
                        lastInteraction.value = System.currentTimeMillis()
                    },
                    content = ComposableSingletonsOverlayPlayer.lambda_6
                )
                // Cycles FIT → ZOOM → FILL → FIT. Any other mode, such as one set by a gesture,
                // goes back to FIT.
                PlayerIconButton(
                    onClick = {
                        resizeMode.value = when (resizeMode.value) {
                            AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                        }
                        lastInteraction.value = System.currentTimeMillis()
                    },
                    content = ComposableSingletonsOverlayPlayer.lambda_7
                )
                // Locking hides both bars through controlsShown. The unlock button below is then
                // the only control drawn.
                PlayerIconButton(onClick = { isLocked.value = true }, content = ComposableSingletonsOverlayPlayer.lambda_4)
                PlayerIconButton(onClick = closePlayer, content = ComposableSingletonsOverlayPlayer.lambda_11)
            }
        }

        AnimatedVisibility(
            visible = controlsShown,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Column(horizontalAlignment = Alignment.End) {
                // « Passer l'intro » dans les premières minutes d'un épisode.
                if (state.episodeId != null && positionMs.value < SKIP_INTRO_WINDOW_MS && durationMs.value > SKIP_INTRO_JUMP_MS) {
                    // The jump is relative to the current position, not to a fixed time: pressing
                    // at 1:00 lands at 2:25. It seeks the local player even during a cast session.
                    Button(
                        onClick = {
                            exoPlayer.seekTo(exoPlayer.currentPosition + SKIP_INTRO_JUMP_MS)
                            lastInteraction.value = System.currentTimeMillis()
                        },
                        modifier = Modifier.padding(end = 16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
                        content = ComposableSingletonsOverlayPlayer.lambda_10
                    )
                }
                // The bar drives whichever player is active, the cast player during a session. It
                // shares the polled position and scrub state with the loop above.
                TransportBarSlot(
                    castPlayer.value?.takeIf { isCasting.value } ?: exoPlayer,
                    isPlayingState, isLiveStream, positionMs, durationMs, bufferedMs, isScrubbing,
                    scrubFraction, lastInteraction, showSubtitleDialog
                )(this@AnimatedVisibility)
            }
        }

        // The unlock button appears only while the controls flag is on and the player is not in
        // PiP.
        if (isLocked.value && isControlsVisible.value && !isInPip.value) {
            PlayerIconButton(
                onClick = {
                    isLocked.value = false
                    lastInteraction.value = System.currentTimeMillis()
                },
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 24.dp),
                content = ComposableSingletonsOverlayPlayer.lambda_3
            )
        }

        AnimatedVisibility(
            visible = showEpisodes.value && !isInPip.value,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it }
        ) {
            // The panel slides in from the right edge and closes through showEpisodes.
            with(EpisodesPanelContent(viewModel, episodes, showEpisodes)) { invoke() }
        }
    }

    if (showSubtitleDialog.value) {
        // The dialog always works on the local ExoPlayer for track selection.
        TrackSelectionDialog(
            player = exoPlayer,
            onDismiss = { showSubtitleDialog.value = false },
            online = if (viewModel.isOnlineSubtitlesAvailable) {
                // The handler is remembered per view model, so the dialog gets the same object
                // across recompositions. Online search is offered only when the view model reports
                // it is available.
                remember(viewModel) {
                    object : OnlineSubtitleHandler {
                        override suspend fun search(): Result<List<SubtitleOption>> = viewModel.searchOnlineSubtitles()
                        override suspend fun download(fileId: Long) = viewModel.downloadOnlineSubtitle(fileId)
                    }
                }
            } else {
                null
            }
        )
    }
}

/** Jauge verticale du volume (à droite) ou de la luminosité (à gauche) pendant un glissé. */
@Composable
private fun BoxScope.LevelOverlay(level: Float, alignment: Alignment) {
    Box(
        modifier = Modifier
            .align(alignment)
            .padding(horizontal = 32.dp)
            .width(120.dp)
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(10.dp))
            .padding(12.dp)
    ) {
        // The level is clamped to 0..1 before it is drawn.
        LinearProgressIndicator(
            progress = { level.coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            trackColor = Color.White.copy(alpha = 0.25f)
        )
    }
}

/**
 * Unwraps ContextWrapper.baseContext until it reaches an Activity. It returns null as soon as it
 * meets a context that is not a wrapper, for example when given an application context.
 */
internal fun findActivity(context: Context): Activity? {
    var ctx = context
    while (ctx !is Activity) {
        if (ctx !is ContextWrapper) return null
        ctx = ctx.baseContext
    }
    return ctx
}
