/*
 * Runs a TV video player on Media3 ExoPlayer, either full screen or embedded, and draws its
 * overlays in Compose. TvPlayerScreen owns all screen state as remembered MutableState objects and
 * passes those same objects to plain helper functions such as runPlayerButton, openMenu and
 * buildMenuItems, so a button press or menu choice there changes the state the composition reads.
 * A DisposableEffect builds a new ExoPlayer whenever a playback setting changes and publishes it
 * in exoPlayerRef. That new reference restarts the loading effect, and the listener, lifecycle and
 * progress effects are attached only while a player exists. A polling loop that runs every half
 * second feeds the position, the duration and the call-to-action flags, and D-pad keys go through
 * onPreviewKeyEvent to TvPlayerKeyHandler.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.playback.engine.AudioOnlyFfmpegRenderersFactory
import com.jalranor.powtv_mobile.data.playback.engine.ClassifierLoadErrorPolicy
import com.jalranor.powtv_mobile.data.playback.engine.PlaybackBufferPolicies
import com.jalranor.powtv_mobile.data.playback.engine.PlaybackStats
import com.jalranor.powtv_mobile.data.playback.engine.PlaybackStatsSampler
import com.jalranor.powtv_mobile.data.recording.ActiveRecording
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.components.replaceCurrentItem
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PlayerEpisodeUi
import com.jalranor.powtv_mobile.util.StreamUrlParser
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Temps d'inactivité avant que la barre de contrôle se masque. */
private const val CONTROLS_AUTO_HIDE_MS = 5_000L

/**
 * Lecteur TV : ExoPlayer dans une PlayerView (layouts `tv_player_view` / `tv_player_view_surface`),
 * barre de contrôle pilotée au D-pad par [TvPlayerKeyHandler], menus pistes audio / sous-titres /
 * format d'image, sous-titres en ligne, statistiques de lecture, reconnexion et reprise en décodage
 * logiciel après une erreur, enregistrement du direct, épisodes et épisode suivant. Le média courant,
 * son titre, ses épisodes, les sous-titres et l'enregistrement viennent de [GlobalPlayerViewModel].
 *
 * Plein écran (route du lecteur) ou incrusté (guide, direct) : [isPreview] laisse le D-pad à l'écran
 * hôte (seuls gauche et droite vont à [onDpadLeft] / [onDpadRight]) ; [onControlsVisibleChange]
 * dit à l'hôte quand le lecteur garde le D-pad pour lui.
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun TvPlayerScreen(
    streamUrl: String,
    channelId: Int? = null,
    seriesId: String? = null,
    currentEpisodeId: Int? = null,
    channelName: String? = null,
    isLiveStream: Boolean? = null,
    isPreview: Boolean = false,
    autoHide: Boolean = true,
    compactControls: Boolean = false,
    playerModifier: Modifier = Modifier.fillMaxSize(),
    onBackClick: (() -> Unit)? = null,
    onChannelClick: ((PlaylistItem) -> Unit)? = null,
    onToggleFullscreen: (() -> Unit)? = null,
    onDpadLeft: (() -> Unit)? = null,
    onDpadRight: (() -> Unit)? = null,
    onAlternateSources: (() -> Unit)? = null,
    onChannelUp: (() -> Unit)? = null,
    onChannelDown: (() -> Unit)? = null,
    onControlsVisibleChange: (Boolean) -> Unit = {},
    model: GlobalPlayerViewModel = hiltViewModel(),
    playerViewModel: PlayerViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Walks the ContextWrapper chain to find the hosting activity, or null if there is none. The
    // activity lifecycle is watched separately from lifecycleOwner, so that stopping the activity
    // can also pause live playback.
    val activity = remember(context) { context.findComponentActivity() }
    // Sans indication de l'appelant, un flux hors /movie/ et /series/ et sans série est du direct.
    val isLive = remember(streamUrl, isLiveStream, seriesId) {
        // An explicit isLiveStream always wins. When it is null, a URL containing "/series/", or
        // any seriesId, makes the stream VOD. For example, a plain stream path with no seriesId
        // and no isLiveStream counts as live.
        isLiveStream ?: (seriesId == null && !streamUrl.contains("/movie/") && !streamUrl.contains("/series/"))
    }

    // ── Réglages et état partagé ────────────────────────────────────────────
    val dnsServer by model.dnsServer.collectAsState()
    // Only one of the two decoder modes is used, picked by isLive. It decides which PlayerView
    // layout is inflated further down, where mode 0 selects the surface layout unless surfaceFlip
    // is set.
    val decoderModeLive by model.decoderModeLive.collectAsState()
    val decoderModeVod by model.decoderModeMovies.collectAsState()
    // This is kept as a State rather than a delegated value, so that the derivedStateOf below
    // reads it inside its own snapshot and only changes when the mapped size changes.
    val bufferSizeMode = model.bufferSizeMode.collectAsState()
    // Standard, grand et maximal : 50, 100 et 200 Mo de tampon VOD.
    val bufferSizeMb = remember { derivedStateOf { when (bufferSizeMode.value) { 1 -> 100; 2 -> 200; else -> 50 } } }
    // This flag is a key of the player builder effect. Turning it on rebuilds the player with
    // FFmpeg extension renderers switched on and the audio channel cap lowered to 2.
    val enableExtensionAudio = playerViewModel.audioSoftwareDecoding.collectAsState()
    val seekStepSeconds = model.seekStepSeconds.collectAsState()
    val subtitleSize = model.subtitleSize.collectAsState()
    val subtitleColor = model.subtitleColor.collectAsState()
    val activeRecording = model.activeRecording.collectAsState()
    val seriesEpisodes = model.episodes.collectAsState()
    val nextEpisode = playerViewModel.nextEpisode.collectAsState()
    val mediaTitle by model.mediaTitle.collectAsState()
    // The step is recomputed on each composition. For example, a 10 s setting gives 10_000 ms,
    // which is passed to TvPlayerKeyHandler for rewind and fast-forward.
    val seekMs = seekStepSeconds.value * 1000L

    // ── État de l'écran ─────────────────────────────────────────────────────
    val exoPlayerRef = remember { mutableStateOf<ExoPlayer?>(null) }
    val playerView = remember { mutableStateOf<PlayerView?>(null) }
    val error = remember { mutableStateOf<PlaybackException?>(null) }
    val playbackState = remember { mutableStateOf(Player.STATE_IDLE) }
    // Counts the automatic reconnections since the last load. The loading effect resets it to 0,
    // and the reconnect effect increments it before each attempt.
    val autoRetryCount = remember { mutableStateOf(0) }
    // Holds the reconnection budget and is handed to TvPlayerListener. The reconnect effect stops
    // once autoRetryCount reaches it, so with the initial value of 0 no automatic attempt runs.
    val reconnectMax = remember { mutableStateOf(0) }
    val isReconnecting = remember { mutableStateOf(false) }
    // Both flags are keyed on streamUrl, so a new stream starts on the configured surface with
    // hardware decoders preferred again.
    val surfaceFlip = remember(streamUrl) { mutableStateOf(false) }
    // This flag is a key of the builder effect. Setting it to true discards the current player and
    // builds one whose codec selector sorts the decoder list through CodecSoftwareFirstComparator.
    val forceSoftwareVideo = remember(streamUrl) { mutableStateOf(false) }
    // Reset on every load and handed to the builder, which passes it to PlayerAuditListener under
    // the name debugState.
    val firstFrameRendered = remember { mutableStateOf(false) }
    val resizeMode = remember { mutableStateOf(AspectRatioFrameLayout.RESIZE_MODE_FIT) }
    // PlayerMenu.NONE means no side menu is open. menuSelectedIndex is the highlighted row of
    // whichever menu is open, and openMenu sets it.
    val playerMenu = remember { mutableStateOf(PlayerMenu.NONE) }
    val menuSelectedIndex = remember { mutableStateOf(0) }
    val showOnlineSubs = remember { mutableStateOf(false) }
    val isControllerVisible = remember { mutableStateOf(false) }
    // Row 0 is the seek bar and row 1 is the button row. Live streams have no seek bar, so they
    // start on the buttons.
    val controlRow = remember { mutableStateOf(if (isLive) 1 else 0) }
    // Holds the time of the last interaction in milliseconds. Every new value restarts the
    // auto-hide timer, because it is a key of that effect.
    val lastInteraction = remember { mutableStateOf(0L) }
    val showEpisodes = remember { mutableStateOf(false) }
    val episodeSelIndex = remember { mutableStateOf(0) }
    val showStats = remember { mutableStateOf(false) }
    val stats = remember { mutableStateOf(PlaybackStats()) }
    // Marks a first Back press. The effect below clears it after 2 s, which gives the key handler
    // a short window in which to detect a second press.
    val backPressedOnce = remember { mutableStateOf(false) }
    // The exit position and duration are captured before pendingExit is raised. The exit effect
    // saves these captured values instead of reading a player that may already be gone.
    val exitPosMs = remember { mutableStateOf(0L) }
    val exitDurMs = remember { mutableStateOf(0L) }
    val pendingExit = remember { mutableStateOf(false) }
    // All three call-to-action flags are keyed on streamUrl. The next episode therefore starts
    // with no prompt shown and its intro not yet marked as skipped.
    val showNextEpisodeCta = remember(streamUrl) { mutableStateOf(false) }
    val showSkipIntroCta = remember(streamUrl) { mutableStateOf(false) }
    val introSkipped = remember(streamUrl) { mutableStateOf(false) }
    // Holds a label and icon pair that is shown in the centre of the screen after a seek. The
    // effect below clears it 900 ms after each new value.
    val seekFeedback = remember { mutableStateOf<Pair<String, ImageVector>?>(null) }
    val positionMs = remember { mutableStateOf(0L) }
    val durationMs = remember { mutableStateOf(0L) }
    val isPlaying = remember { mutableStateOf(false) }
    // Remembers which URL the current position belongs to. A player rebuilt for the same stream
    // then resumes at positionMs instead of the saved resume point.
    val loadedUrl = remember { mutableStateOf<String?>(null) }

    // The list is rebuilt when liveness, compactness or the presence of episodes changes. For
    // example, a non-compact VOD with episodes gets REWIND, PLAY_PAUSE, FORWARD, AUDIO, SUBTITLE,
    // ASPECT, EPISODES and INFO. A compact live stream gets only PLAY_PAUSE, AUDIO, SUBTITLE and
    // ASPECT.
    val controlButtons = remember(isLive, compactControls, seriesEpisodes.value.isNotEmpty()) {
        buildList {
            if (!isLive) add(TvPlayerButton.REWIND)
            add(TvPlayerButton.PLAY_PAUSE)
            if (!isLive) add(TvPlayerButton.FORWARD)
            add(TvPlayerButton.AUDIO)
            add(TvPlayerButton.SUBTITLE)
            add(TvPlayerButton.ASPECT)
            if (!compactControls) {
                if (!isLive && seriesEpisodes.value.isNotEmpty()) add(TvPlayerButton.EPISODES)
                if (isLive) add(TvPlayerButton.RECORD)
                add(TvPlayerButton.INFO)
            }
        }
    }
    // PLAY_PAUSE is added in every branch above, so this index is never -1. It is 1 for VOD, after
    // REWIND, and 0 for live. A new button list recreates the state.
    val selectedButton = remember(controlButtons) { mutableStateOf(controlButtons.indexOf(TvPlayerButton.PLAY_PAUSE)) }

    // ── Libellés des menus ──────────────────────────────────────────────────
    val aspectFit = stringResource(R.string.player_aspect_fit)
    val aspectZoom = stringResource(R.string.player_aspect_zoom)
    val aspectStretch = stringResource(R.string.player_aspect_stretch)
    val subtitlesOff = stringResource(R.string.player_subtitles_off)
    val onlineSubsLabel = stringResource(R.string.online_subtitles)
    val subSizeSmall = stringResource(R.string.player_sub_small)
    val subSizeLarge = stringResource(R.string.player_sub_large)
    val subSizeXLarge = stringResource(R.string.player_sub_xlarge)
    val subSizeNormal = stringResource(R.string.player_sub_normal)
    val subColYellow = stringResource(R.string.player_color_yellow)
    val subColCyan = stringResource(R.string.player_color_cyan)
    val subColGreen = stringResource(R.string.player_color_green)
    val subColWhite = stringResource(R.string.player_color_white)
    val subSizeLabel = stringResource(R.string.subtitle_size)
    val subColorLabel = stringResource(R.string.subtitle_color)
    val strStereo = stringResource(R.string.player_stereo)

    // ── Lecteur ─────────────────────────────────────────────────────────────
    val parsedUrl = remember(streamUrl) { StreamUrlParser.parse(streamUrl) }
    // A change of headers or DNS server gives a new factory. Because the factory is a key of the
    // builder effect, this also rebuilds the player.
    val dataSourceFactory = remember(parsedUrl.headers, dnsServer) {
        model.getDataSourceFactory(context, parsedUrl.headers, dnsServer)
    }
    // Un nouveau lecteur à chaque changement de réglage ou au repli sur le décodage logiciel.
    DisposableEffect(isLive, dataSourceFactory, bufferSizeMb.value, enableExtensionAudio.value, forceSoftwareVideo.value) {
        // The builder publishes the new player in exoPlayerRef. That recomposes the screen with a
        // new `player`, which restarts every effect keyed on it, including the loading effect.
        tvPlayerScreenLambda102Lambda101(
            context, isLive, dataSourceFactory, bufferSizeMb, enableExtensionAudio, forceSoftwareVideo,
            firstFrameRendered, exoPlayerRef, this,
        )
    }
    // This is null on the first composition, because a DisposableEffect only runs after
    // composition. Until the builder has run, the screen draws only the black box and whatever
    // overlays do not need a player.
    val player = exoPlayerRef.value

    // Le média courant de l'application : titre, épisodes de la série, scrobble.
    LaunchedEffect(streamUrl, channelId, seriesId, currentEpisodeId) {
        model.play(streamUrl, channelId, seriesId, currentEpisodeId, isLive)
    }

    // Charge le flux (une playlist .m3u donne ses flux) ; la VOD reprend où elle en était, et un
    // lecteur recréé pour le même flux repart de la position atteinte.
    LaunchedEffect(player, streamUrl) {
        // The loading effect reruns for each new player and each new URL. It resets the error, the
        // retry count and the first-frame flag before loading.
        val p = player ?: return@LaunchedEffect
        error.value = null
        autoRetryCount.value = 0
        firstFrameRendered.value = false
        // Example: for live the value is C.TIME_UNSET, which leaves the start point to the player.
        // For the same URL reloaded after a rebuild at 95_000 ms it is 95_000. For anything else
        // it is the saved resume position, or 0 when none exists.
        val startAt = when {
            isLive -> C.TIME_UNSET
            loadedUrl.value == streamUrl && positionMs.value > 0L -> positionMs.value
            else -> playerViewModel.getResumePositionMs(channelId, currentEpisodeId) ?: 0L
        }
        // Resolution runs on the IO dispatcher. Both an exception and an empty result fall back to
        // the single parsed URL, so a playlist that yields three URLs gives three media items,
        // while a failed fetch gives one.
        val urls = runCatching { withContext(Dispatchers.IO) { model.resolveMediaItems(streamUrl) } }
            .getOrNull().orEmpty().ifEmpty { listOf(parsedUrl.url) }
        // The items are loaded with startAt applied to the first one, and playWhenReady makes
        // playback begin as soon as prepare has buffered enough.
        p.setMediaItems(urls.map { MediaItem.fromUri(it) }, 0, startAt)
        p.prepare()
        p.playWhenReady = true
        // This is set only after the items are loaded. A new URL therefore never inherits the
        // previous stream's position through the startAt check above.
        loadedUrl.value = streamUrl
    }

    // These effects exist only while a player does. Because each one is keyed on player, a rebuilt
    // player disposes them and registers fresh ones against the new instance.
    if (player != null) {
        // The navigation callbacks are keys as well, so a host that passes new lambdas gets a
        // listener that calls the new ones.
        DisposableEffect(player, isLive, channelId, seriesId, currentEpisodeId, onChannelClick, onBackClick) {
            tvPlayerScreenLambda132Lambda131(
                player, model, isLive, channelId, seriesId, currentEpisodeId, onChannelClick, onBackClick,
                playbackState, autoRetryCount, isReconnecting, error, nextEpisode, surfaceFlip,
                forceSoftwareVideo, reconnectMax, this,
            )
        }
        // Exposes the live position and duration to the view model for as long as this player
        // exists.
        DisposableEffect(player) { tvPlayerScreenLambda138Lambda137(model, player, this) }
        // Re-registers the lifecycle observers when the player, the lifecycle owner, the activity
        // or liveness changes.
        DisposableEffect(player, lifecycleOwner, activity, isLive) {
            tvPlayerScreenLambda109Lambda108(lifecycleOwner, activity, isLive, player, this)
        }
        // En quittant ce flux : progression enregistrée et lecteur global fermé.
        DisposableEffect(streamUrl) {
            // This effect is handed exoPlayerRef rather than the player snapshot. It is keyed only
            // on streamUrl, so rebuilding the player for the same stream does not trigger it.
            SaveProgressOnDispose(this, model, channelId, exoPlayerRef, seriesId, currentEpisodeId)
        }
    }
    // The effect is keyed on the current PlayerView. A newly inflated view gets its own
    // KeepScreenOnReset, and having no view registers an empty disposal.
    DisposableEffect(playerView.value) {
        val view = playerView.value
        if (view != null) KeepScreenOnReset(view) else onDispose { }
    }

    // Position, durée et appels à l'action (épisode suivant, passer l'intro).
    LaunchedEffect(player) {
        // The loop is cancelled and restarted whenever the player changes. The duration can be
        // C.TIME_UNSET, which is negative, so it is clamped to 0 before reaching the progress bar.
        val p = player ?: return@LaunchedEffect
        while (true) {
            val pos = p.currentPosition
            val dur = p.duration
            positionMs.value = pos
            durationMs.value = dur.coerceAtLeast(0L)
            isPlaying.value = p.isPlaying
            // Example: with a duration of 2_700_000 and a position of 2_675_000, 25_000 ms remain,
            // which is within 30_000, so the next-episode prompt shows. The skip-intro prompt is
            // suppressed whenever the next-episode prompt is up, so the two never show together.
            if (!isLive) {
                // Les 30 dernières secondes proposent l'épisode suivant.
                showNextEpisodeCta.value = nextEpisode.value != null && onChannelClick != null && dur > 0L && dur - pos <= 30_000L
                // Les deux premières minutes d'un épisode proposent de passer l'intro.
                showSkipIntroCta.value = seriesId != null && !introSkipped.value && !showNextEpisodeCta.value &&
                    pos in 5_000L..120_000L
            }
            // Half-second polling keeps the clock text and progress bar current. Every write lands
            // in snapshot state, so each tick recomposes the readers of these states.
            delay(500L)
        }
    }

    // Reconnexion automatique tant que le budget de l'erreur le permet (1, 2, 4 puis 8 s).
    LaunchedEffect(isReconnecting.value, autoRetryCount.value) {
        val p = player ?: return@LaunchedEffect
        // No attempt is made unless the listener has raised isReconnecting and the budget is not
        // used up. Clearing isReconnecting cancels any pending delay, because it is a key of this
        // effect.
        if (!isReconnecting.value || autoRetryCount.value >= reconnectMax.value) return@LaunchedEffect
        // The shift count is clamped to 3 so that large counts cannot overflow the shift. Counts
        // of 3, 5 or 9 all give 8_000 ms.
        delay(minOf(1_000L shl autoRetryCount.value.coerceAtMost(3), 8_000L))
        // Incrementing the count changes a key of this effect. While isReconnecting stays true,
        // that schedules the next attempt with a longer delay.
        autoRetryCount.value += 1
        retryPlayback(p, error)
    }

    // La VOD montre ses contrôles en arrivant ; le direct laisse la place au zapping.
    LaunchedEffect(streamUrl, isPreview) {
        // isLive is passed as focusPrimary. Because this branch runs only for VOD, the value is
        // false and touchControls focuses row 0, the seek bar.
        if (!isPreview && !isLive) touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
    }
    // Each new interaction, visibility change or menu change restarts the 5 s timer. An open menu
    // or a host that turns autoHide off keeps the controls on screen.
    LaunchedEffect(isControllerVisible.value, lastInteraction.value, autoHide, playerMenu.value) {
        if (isControllerVisible.value && autoHide && playerMenu.value == PlayerMenu.NONE) {
            delay(CONTROLS_AUTO_HIDE_MS)
            isControllerVisible.value = false
        }
    }
    // Le D-pad reste au lecteur tant que ses contrôles, menus ou panneaux sont ouverts ; une erreur
    // n'y est pas : haut / bas zappent encore depuis une chaîne en panne.
    val capturing = isControllerVisible.value || playerMenu.value != PlayerMenu.NONE || showEpisodes.value ||
        showOnlineSubs.value
    // The host is told on every change, so it can take D-pad navigation back as soon as the last
    // panel closes.
    LaunchedEffect(capturing) { onControlsVisibleChange(capturing) }

    // Clears the first-press flag after 2 s, so a second Back press only counts within that
    // window.
    LaunchedEffect(backPressedOnce.value) {
        if (backPressedOnce.value) {
            delay(2_000L)
            backPressedOnce.value = false
        }
    }
    LaunchedEffect(seekFeedback.value) {
        if (seekFeedback.value != null) {
            delay(900L)
            seekFeedback.value = null
        }
    }
    // Clearing the flag first means a recomposition cannot run the exit twice. VOD progress is
    // saved from the captured values before the host navigates away.
    LaunchedEffect(pendingExit.value) {
        if (pendingExit.value) {
            pendingExit.value = false
            if (!isLive) model.saveProgress(channelId, exitPosMs.value, exitDurMs.value, seriesId, currentEpisodeId)
            onBackClick?.invoke()
        }
    }

    // Each time the card is shown, the sampler is reset before sampling, so its figures start from
    // that moment. Hiding the card changes the key and cancels the one-second loop.
    val statsSampler = remember(context) { PlaybackStatsSampler(context) }
    LaunchedEffect(showStats.value, player) {
        val p = player ?: return@LaunchedEffect
        if (!showStats.value) return@LaunchedEffect
        statsSampler.reset()
        while (true) {
            stats.value = statsSampler.sample(p)
            delay(1_000L)
        }
    }

    // requestFocus throws when the requester is not attached to a node yet, which is why the call
    // below is wrapped in runCatching.
    val focusRequester = remember { FocusRequester() }
    // Le lecteur reprend le focus à l'arrivée, hors aperçu, et quand l'erreur (qui avait le focus
    // sur ses boutons) se ferme.
    val noError = error.value == null
    // Clearing the error flips noError back to true. The player Box then takes focus back from the
    // error card's buttons.
    LaunchedEffect(isPreview, player, noError) {
        if (!isPreview && player != null && noError) runCatching { focusRequester.requestFocus() }
    }

    // Falls back to the caller's channel name while the view model's title is still blank.
    val title = mediaTitle.ifBlank { channelName.orEmpty() }
    // The handler exists only once a player does. Until then the preview handler returns false, so
    // keys reach the host screen.
    val keyHandler = player?.let {
        TvPlayerKeyHandler(
            isPreview, onDpadLeft, onDpadRight, onBackClick, onChannelClick, isLive, context, it, controlButtons,
            seekMs, onAlternateSources, onChannelUp, onChannelDown, error, showEpisodes, episodeSelIndex,
            seriesEpisodes, model, playerMenu, aspectFit, aspectZoom, aspectStretch, subtitlesOff, onlineSubsLabel,
            subSizeSmall, subSizeLarge, subSizeXLarge, subSizeNormal, subColYellow, subColCyan, subColGreen,
            subColWhite, subSizeLabel, subColorLabel, resizeMode, showOnlineSubs, subtitleSize, subtitleColor,
            strStereo, isControllerVisible, controlRow, lastInteraction, menuSelectedIndex, backPressedOnce,
            exitPosMs, exitDurMs, pendingExit, selectedButton, title, streamUrl,
            showStats, activeRecording, showNextEpisodeCta, nextEpisode, showSkipIntroCta, introSkipped,
            seekStepSeconds, seekFeedback,
        )
    }

    Box(
        modifier = playerModifier
            .background(Color.Black)
            .focusRequester(focusRequester)
            .onPreviewKeyEvent { event ->
                val handler = keyHandler ?: return@onPreviewKeyEvent false
                // OK toggles fullscreen only in these conditions: the host offers the toggle, this
                // is not a preview, and no panel, error or prompt is on screen. In every other
                // case OK belongs to the handler, for example to start the call-to-action.
                val native = event.nativeKeyEvent
                // OK sur l'image seule bascule le plein écran quand l'hôte le propose.
                if (onToggleFullscreen != null && !isPreview && native.action == android.view.KeyEvent.ACTION_DOWN &&
                    (native.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || native.keyCode == android.view.KeyEvent.KEYCODE_ENTER) &&
                    !capturing && error.value == null && !showNextEpisodeCta.value && !showSkipIntroCta.value
                ) {
                    onToggleFullscreen()
                    true
                } else {
                    // The handler's Boolean result decides whether the key is consumed or passed
                    // on to the host.
                    handler(event)
                }
            }
            .focusable(),
    ) {
        if (player != null) {
            // Le réglage du décodeur choisit la surface ; une panne de décodeur la fait basculer.
            val decoderMode = if (isLive) decoderModeLive else decoderModeVod
            // This acts as an exclusive-or. Decoder mode 0 with no flip gives the surface layout,
            // mode 0 with a flip gives tv_player_view, and any other mode with a flip gives the
            // surface layout.
            val layoutId = if ((decoderMode == 0) != surfaceFlip.value) R.layout.tv_player_view_surface else R.layout.tv_player_view
            // Keying on the layout forces a new AndroidView. The factory then inflates the other
            // layout, instead of update reusing the view inflated from the previous one.
            key(layoutId) {
                AndroidView(
                    factory = { ctx -> createPlayerView(layoutId, player, playerView, resizeMode, ctx) },
                    update = { pv -> updatePlayerView(player, !isPreview, playerView, resizeMode, subtitleSize, subtitleColor, pv) },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }

        // The spinner also covers reconnection waits, when the player may sit idle between
        // attempts rather than buffering.
        if (playbackState.value == Player.STATE_BUFFERING || isReconnecting.value) {
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = Color(0xFFE50914), strokeWidth = 3.dp, modifier = Modifier.size(if (compactControls) 28.dp else 48.dp))
                if (isReconnecting.value) {
                    Text(
                        text = stringResource(R.string.player_reconnecting),
                        color = Color.White.copy(alpha = 0.85f),
                        modifier = Modifier.padding(top = 12.dp),
                    )
                }
            }
        }

        // Destructures the label and icon pair set by the key handler. The effect above removes it
        // after 900 ms.
        seekFeedback.value?.let { (label, icon) ->
            Row(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(32.dp))
                Text(label, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 10.dp))
            }
        }

        // Only composed while INFO has toggled statistics on. The sampling effect fills the stats
        // state once per second.
        if (showStats.value) {
            TvPlaybackStatsCard(stats.value, modifier = Modifier.align(Alignment.TopEnd).padding(24.dp))
        }

        // Appel à l'action, contrôles masqués : OK le déclenche (voir TvPlayerKeyHandler).
        if (!isControllerVisible.value && !isPreview && error.value == null) {
            // The next-episode prompt takes priority over skip-intro. It still needs nextEpisode
            // to be present at draw time, because it may have changed since the last poll.
            val cta = when {
                showNextEpisodeCta.value && nextEpisode.value != null ->
                    "${stringResource(R.string.next_episode)} : ${nextEpisode.value?.name.orEmpty()}"
                showSkipIntroCta.value -> stringResource(R.string.skip_intro)
                else -> null
            }
            if (cta != null) {
                Text(
                    text = "$cta  ▶",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(40.dp)
                        .background(Color(0xFFE50914), RoundedCornerShape(10.dp))
                        .padding(horizontal = 18.dp, vertical = 10.dp),
                )
            }
        }

        AnimatedVisibility(
            visible = isControllerVisible.value && !isPreview,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
        ) {
            // Passing -1 while row 0 is focused on VOD leaves every button unhighlighted, so only
            // the thickened seek bar shows where focus is.
            TvPlayerControls(
                title = title,
                isLive = isLive,
                compact = compactControls,
                isPlaying = isPlaying.value,
                positionMs = positionMs.value,
                durationMs = durationMs.value,
                seekRowFocused = !isLive && controlRow.value == 0,
                buttons = controlButtons,
                selectedButton = if (isLive || controlRow.value != 0) selectedButton.value else -1,
                recording = activeRecording.value != null,
            )
        }

        if (player != null) {
            AnimatedVisibility(
                visible = playerMenu.value != PlayerMenu.NONE,
                enter = fadeIn(),
                exit = fadeOut(),
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 32.dp),
            ) {
                // TvPlayerTrackMenuContent returns a composable lambda, and it is invoked here
                // with the AnimatedVisibility scope as its receiver.
                TvPlayerTrackMenuContent(
                    playerMenu, aspectFit, aspectZoom, aspectStretch, player, subtitlesOff, model, onlineSubsLabel,
                    subSizeSmall, subSizeLarge, subSizeXLarge, subSizeNormal, subColYellow, subColCyan, subColGreen,
                    subColWhite, subSizeLabel, subColorLabel, resizeMode, showOnlineSubs, subtitleSize, subtitleColor,
                    strStereo, menuSelectedIndex,
                )(this)
            }
        }

        if (showEpisodes.value) {
            TvEpisodesPanel(
                episodes = seriesEpisodes.value,
                selectedIndex = episodeSelIndex.value,
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 32.dp),
            )
        }

        val currentError = error.value
        if (currentError != null && player != null) {
            // retryFocus is remembered inside this branch, so it is created again each time the
            // error card appears.
            val retryFocus = remember { FocusRequester() }
            // Keyed on the exception instance, so each new error moves focus to Retry. That lets
            // OK retry at once without leaving focus on the player Box.
            LaunchedEffect(currentError) { runCatching { retryFocus.requestFocus() } }
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color(0xE6141418), RoundedCornerShape(16.dp))
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(R.string.playback_error), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    currentError.errorCodeName,
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 6.dp, bottom = 16.dp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(
                        onClick = { retryPlaybackAfterError(player, error) },
                        modifier = Modifier.focusRequester(retryFocus),
                        content = TvQuickButtonLabelRetry,
                    )
                    // Offered only while hardware decoding is still preferred. Pressing it
                    // rebuilds the player through the builder key, and because loadedUrl still
                    // matches, the loading effect resumes at the last polled position.
                    if (!forceSoftwareVideo.value) {
                        // Un nouveau lecteur, décodeurs logiciels en premier, reprend au même point.
                        Button(
                            onClick = {
                                error.value = null
                                forceSoftwareVideo.value = true
                            },
                            content = TvQuickButtonLabelSoftware,
                        )
                    }
                    // Clears the error before leaving, so the card does not stay composed if the
                    // host keeps this screen.
                    Button(
                        onClick = {
                            error.value = null
                            onBackClick?.invoke()
                        },
                        content = LABEL_BACK_BLOCKED,
                    )
                }
            }
        }

        // Composed only while the online-subtitle flag is set. The dialog's own dismiss callback
        // is the only path shown here that clears it.
        if (showOnlineSubs.value && player != null) {
            TvOnlineSubtitlesDialog(
                player = player,
                onSearch = { model.searchOnlineSubtitles() },
                onDownload = { fileId -> model.downloadOnlineSubtitle(fileId) },
                onDismiss = { showOnlineSubs.value = false },
            )
        }
    }
}

/** Barre du bas : titre, badges direct / enregistrement, barre de progression (VOD) et boutons. */
@Composable
private fun TvPlayerControls(
    title: String,
    isLive: Boolean,
    compact: Boolean,
    isPlaying: Boolean,
    positionMs: Long,
    durationMs: Long,
    seekRowFocused: Boolean,
    buttons: List<TvPlayerButton>,
    selectedButton: Int,
    recording: Boolean,
) {
    // The same accent colour marks the live badge, the REC text, the focused seek bar and the
    // selected button.
    val accent = Color(0xFFE50914)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
            .padding(horizontal = if (compact) 16.dp else 48.dp, vertical = if (compact) 12.dp else 32.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            if (isLive) {
                Text(
                    stringResource(R.string.live),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.background(accent, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
            if (recording) {
                Text("● REC", color = accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Text(
                title,
                color = Color.White,
                fontSize = if (compact) 14.sp else 22.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (!isLive) {
            // Example: a position of 30 min with a duration of 90 min gives a fraction of 0.333. A
            // duration of 0, which is what the poll writes for an unknown one, gives 0 instead of
            // dividing by zero.
            val fraction = if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(formatPlayerTime(positionMs), color = Color.White, fontSize = 13.sp)
                // The track grows from 3 dp to 6 dp and its fill turns to the accent colour when
                // the seek row is focused. That is the only focus cue for row 0.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 12.dp)
                        .height(if (seekRowFocused) 6.dp else 3.dp)
                        .background(Color.White.copy(alpha = 0.25f), RoundedCornerShape(3.dp)),
                ) {
                    Box(
                        Modifier
                            .fillMaxWidth(fraction)
                            .fillMaxHeight()
                            .background(if (seekRowFocused) accent else Color.White, RoundedCornerShape(3.dp)),
                    )
                }
                Text(formatPlayerTime(durationMs), color = Color.White, fontSize = 13.sp)
            }
        }
        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Icons come from the enum and some depend on state: PLAY_PAUSE shows Pause while
            // playing, and RECORD shows Stop while a recording runs.
            buttons.forEachIndexed { index, button ->
                val selected = index == selectedButton
                val icon = when (button) {
                    TvPlayerButton.REWIND -> Icons.Default.FastRewind
                    TvPlayerButton.PLAY_PAUSE -> if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow
                    TvPlayerButton.FORWARD -> Icons.Default.FastForward
                    TvPlayerButton.AUDIO -> Icons.Default.Audiotrack
                    TvPlayerButton.SUBTITLE -> Icons.Default.Subtitles
                    TvPlayerButton.ASPECT -> Icons.Default.AspectRatio
                    TvPlayerButton.EPISODES -> Icons.Default.VideoLibrary
                    TvPlayerButton.RECORD -> if (recording) Icons.Default.Stop else Icons.Default.FiberManualRecord
                    TvPlayerButton.INFO -> Icons.Default.Info
                }
                Box(
                    modifier = Modifier
                        .size(if (compact) 36.dp else 48.dp)
                        .background(if (selected) accent else Color.White.copy(alpha = 0.12f), RoundedCornerShape(50)),
                    contentAlignment = Alignment.Center,
                ) {
                    // An unselected RECORD icon is tinted with the accent colour so it stands out.
                    // Every other icon, and a selected RECORD, is white.
                    Icon(
                        icon,
                        contentDescription = button.name,
                        tint = if (button == TvPlayerButton.RECORD && !selected) accent else Color.White,
                        modifier = Modifier.size(if (compact) 20.dp else 26.dp),
                    )
                }
            }
        }
    }
}

/** Liste des épisodes de la série ; la sélection suit [selectedIndex] (voir TvPlayerKeyHandler). */
@Composable
private fun TvEpisodesPanel(episodes: List<PlayerEpisodeUi>, selectedIndex: Int, modifier: Modifier = Modifier) {
    val listState = rememberLazyListState()
    // Scrolls the list whenever the selection or the list size changes. An index outside the list
    // is ignored, and a scroll cancelled by recomposition is swallowed by runCatching.
    LaunchedEffect(selectedIndex, episodes.size) {
        if (selectedIndex in episodes.indices) runCatching { listState.animateScrollToItem(selectedIndex) }
    }
    Column(
        modifier = modifier
            .width(420.dp)
            .background(Color(0xF0141418), RoundedCornerShape(16.dp))
            .padding(vertical = 16.dp),
    ) {
        Text(
            stringResource(R.string.episodes),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
        )
        LazyColumn(state = listState, modifier = Modifier.heightIn(max = 460.dp)) {
            // Keying rows on episodeId keeps each row tied to its episode when the list is
            // refreshed.
            itemsIndexed(episodes, key = { _, ep -> ep.episodeId }) { index, ep ->
                val selected = index == selectedIndex
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 2.dp)
                        .background(if (selected) Color(0xFFE50914) else Color.Transparent, RoundedCornerShape(10.dp))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        // Uses the episode number when it is present, and otherwise the one-based
                        // position in the list. For example, the third row without a number reads
                        // as episode 3.
                        Text(
                            "S${ep.season} · " + stringResource(R.string.episode_n, ep.episodeNum ?: index + 1),
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 12.sp,
                        )
                        Text(
                            ep.title,
                            color = Color.White,
                            fontWeight = if (ep.isCurrent) FontWeight.Bold else FontWeight.Normal,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The watched check replaces the percentage. For example, an unwatched episode
                    // with a progress of 0.42 shows "42%", and a progress of 0 shows nothing.
                    if (ep.watched) Icon(Icons.Default.Check, contentDescription = null, tint = Color.White)
                    else if (ep.progress > 0f) Text("${(ep.progress * 100).toInt()}%", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
                }
            }
        }
    }
}

/** Menu latéral d'un choix de pistes, de sous-titres ou de format ; [selectedIndex] est surligné. */
@Composable
internal fun TvTrackMenu(title: String, items: List<TvMenuItem>, selectedIndex: Int) {
    val listState = rememberLazyListState()
    // Follows the same scroll rule as the episode list, so the highlighted row stays visible as
    // the key handler moves through a long list of tracks.
    LaunchedEffect(selectedIndex, items.size) {
        if (selectedIndex in items.indices) runCatching { listState.animateScrollToItem(selectedIndex) }
    }
    Column(
        modifier = Modifier
            .width(380.dp)
            .background(Color(0xF0141418), RoundedCornerShape(16.dp))
            .padding(vertical = 16.dp),
    ) {
        Text(
            title,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
        )
        // The message sits above an empty LazyColumn, so a menu with no items still shows its
        // title.
        if (items.isEmpty()) {
            Text(
                stringResource(R.string.no_track_available),
                color = Color.White.copy(alpha = 0.6f),
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            )
        }
        LazyColumn(state = listState, modifier = Modifier.heightIn(max = 420.dp)) {
            itemsIndexed(items) { index, item ->
                val selected = index == selectedIndex
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 2.dp)
                        .background(if (selected) Color(0xFFE50914) else Color.Transparent, RoundedCornerShape(10.dp))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.width(28.dp)) {
                        // The fixed-width box keeps labels aligned whether or not the check mark
                        // is drawn. current marks the active choice, while selectedIndex only
                        // marks the cursor.
                        if (item.current) Icon(Icons.Default.Check, contentDescription = null, tint = Color.White)
                    }
                    Text(
                        item.label,
                        color = Color.White,
                        fontWeight = if (item.current) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

// Une ligne de la liste des sous-titres en ligne : OK télécharge le fichier et l'ajoute au média.
@Composable
private fun SubtitleOptionItem(
    item: SubtitleOption,
    isFirst: Boolean,
    primaryColor: Color,
    firstFocusRequester: FocusRequester,
    scope: CoroutineScope,
    player: ExoPlayer,
    context: Context,
    onDownload: suspend (Long) -> Result<Uri>,
    selectedFileId: MutableState<Long?>,
    errorMsg: MutableState<String?>,
    onDismiss: () -> Unit,
) {
    // selectedFileId is shared by every row in the dialog. Only the row whose download is in
    // progress shows a spinner.
    val applying = selectedFileId.value == item.fileId
    Button(
        onClick = remember(item, player) {
            SubtitleDownloadAction(scope, item, onDownload, selectedFileId, errorMsg, player, context, onDismiss)
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .then(if (isFirst) Modifier.focusRequester(firstFocusRequester) else Modifier),
        shape = ButtonDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ButtonDefaults.colors(
            containerColor = Color(0x18FFFFFF),
            contentColor = Color.White,
            focusedContainerColor = primaryColor,
            focusedContentColor = Color.White,
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(item.language.uppercase(Locale.ROOT), fontWeight = FontWeight.Bold)
            Column(Modifier.weight(1f)) {
                Text(item.release, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Example: an item with 1200 downloads that is flagged for the hearing impaired
                // reads "⬇ 1200 · HI". AI is appended only when the AI flag is set.
                Text(
                    listOfNotNull("⬇ ${item.downloadCount}", "HI".takeIf { item.hearingImpaired }, "AI".takeIf { item.aiTranslated })
                        .joinToString(" · "),
                    fontSize = 12.sp,
                    color = Color.White.copy(alpha = 0.6f),
                )
            }
            if (applying) {
                CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
            }
        }
    }
}

/**
 * Negative input is clamped to zero, and hours appear only when non-zero. For example, 3_725_000
 * ms gives "1:02:05", 65_000 gives "01:05", and -5 gives "00:00".
 */
private fun formatPlayerTime(ms: Long): String {
    val total = (ms.coerceAtLeast(0L) / 1000L)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) else String.format(Locale.ROOT, "%02d:%02d", m, s)
}

/**
 * Unwraps nested ContextWrappers until it reaches a ComponentActivity. A context that is not a
 * wrapper ends the loop with null.
 */
private fun Context.findComponentActivity(): ComponentActivity? {
    var ctx: Context? = this
    while (ctx is ContextWrapper) {
        if (ctx is ComponentActivity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

// --- Menus, vue du lecteur, reprise et sous-titres --------------------------

private fun setInfoShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * setInfoShown and setSelectedIndex only write the given state. They give the helpers below a
 * single call per update.
 */
private fun setSelectedIndex(state: MutableState<Int>, value: Int) { state.value = value }

/**
 * Shows the controls and stamps the interaction time, which restarts the auto-hide timer.
 */
internal fun touchControls(
    focusPrimary: Boolean,
    controlsVisibleState: MutableState<Boolean>,
    focusIndexState: MutableState<Int>,
    lastTouchState: MutableState<Long>,
) {
    // The focus row is reset only when the controls were hidden. Pressing a button while they are
    // already visible keeps the row the user is on.
    if (!controlsVisibleState.value) focusIndexState.value = if (focusPrimary) 1 else 0
    controlsVisibleState.value = true
    lastTouchState.value = System.currentTimeMillis()
}

/**
 * Builds the rows of one side menu from the live player tracks and the style settings. Each row's
 * onSelect writes straight to the player or to the passed-in state, and NONE yields an empty list.
 */
internal fun buildMenuItems(
    aspectFitLabel: String,
    aspectZoomLabel: String,
    aspectFillLabel: String,
    player: ExoPlayer,
    subtitlesOffLabel: String,
    model: GlobalPlayerViewModel,
    onlineSubtitlesLabel: String,
    subtitleSizeSmallLabel: String,
    subtitleSizeMediumLabel: String,
    subtitleSizeLargeLabel: String,
    subtitleSizeDefaultLabel: String,
    subtitleColorYellowLabel: String,
    subtitleColorCyanLabel: String,
    subtitleColorGreenLabel: String,
    subtitleColorDefaultLabel: String,
    subtitleSizeTitle: String,
    subtitleColorTitle: String,
    aspectState: MutableState<Int>,
    menuState: MutableState<PlayerMenu>,
    onlinePanelState: MutableState<Boolean>,
    subtitleSizeState: State<Int>,
    subtitleColorState: State<Int>,
    stereoLabel: String,
    menu: PlayerMenu,
): List<TvMenuItem> {
    // Each row is rebuilt from scratch on every call, so current always reflects the player and
    // the settings at the moment the menu is built.
    return when (menu) {
        PlayerMenu.ASPECT -> listOf(
            TvMenuItem(aspectFitLabel, aspectState.value == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                aspectState.value = AspectRatioFrameLayout.RESIZE_MODE_FIT
            },
            TvMenuItem(aspectZoomLabel, aspectState.value == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                aspectState.value = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            },
            TvMenuItem(aspectFillLabel, aspectState.value == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                aspectState.value = AspectRatioFrameLayout.RESIZE_MODE_FILL
            },
        )
        PlayerMenu.AUDIO, PlayerMenu.SUBTITLE -> {
            // Audio and subtitle menus share the same track loop and differ only in the track type
            // and the extra entries at the top.
            val trackType = if (menu == PlayerMenu.AUDIO) C.TRACK_TYPE_AUDIO else C.TRACK_TYPE_TEXT

            buildList {
                // "Off" is marked current when no text group has a selected track. Choosing it
                // disables the whole text track type rather than clearing any override.
                if (menu == PlayerMenu.SUBTITLE) {
                    add(
                        TvMenuItem(
                            label = subtitlesOffLabel,
                            current = player.currentTracks.groups.none {
                                it.type == C.TRACK_TYPE_TEXT && (0 until it.length).any { i ->
                                    it.isTrackSelected(i)
                                }
                            },
                            onSelect = {
                                runCatching {
                                    // The parameter update is wrapped in runCatching, so a failure
                                    // while changing the selection cannot escape the menu action.
                                    player.trackSelectionParameters = player.trackSelectionParameters
                                        .buildUpon()
                                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                        .build()
                                }
                            },
                        ),
                    )
                    // Opening online search also closes the menu. Both states change together, so
                    // the dialog never opens on top of the side menu.
                    if (model.isOnlineSubtitlesAvailable) {
                        add(
                            TvMenuItem(
                                label = onlineSubtitlesLabel,
                                current = false,
                                onSelect = {
                                    menuState.value = PlayerMenu.NONE
                                    onlinePanelState.value = true
                                },
                            ),
                        )
                    }

                    // Only 14, 22 and 28 have their own labels. Any other size, for example 18, is
                    // shown with the default label.
                    val sizeLabel = when (subtitleSizeState.value) {
                        14 -> subtitleSizeSmallLabel
                        22 -> subtitleSizeMediumLabel
                        28 -> subtitleSizeLargeLabel
                        else -> subtitleSizeDefaultLabel
                    }
                    // Matches the platform colour constants. Any other stored colour is shown with
                    // the default label.
                    val colorLabel = when (subtitleColorState.value) {
                        android.graphics.Color.YELLOW -> subtitleColorYellowLabel
                        android.graphics.Color.CYAN -> subtitleColorCyanLabel
                        android.graphics.Color.GREEN -> subtitleColorGreenLabel
                        else -> subtitleColorDefaultLabel
                    }

                    // Style entries cycle their value and keep the menu open
                    add(
                        TvMenuItem(
                            label = "$subtitleSizeTitle : $sizeLabel",
                            current = false,
                            keepOpen = true,
                            onSelect = { model.cycleSubtitleSize() },
                        ),
                    )
                    add(
                        TvMenuItem(
                            label = "$subtitleColorTitle : $colorLabel",
                            current = false,
                            keepOpen = true,
                            onSelect = { model.cycleSubtitleColor() },
                        ),
                    )
                }

                // size at this point counts the fixed entries above. For example, a subtitle menu
                // with online search has 4 such entries, so the first unnamed track is labelled
                // "Piste 1" and not "Piste 5".
                val firstTrackIndex = size
                // Unsupported groups are skipped, and unsupported tracks inside a supported group
                // are skipped too, so the menu only offers choices the player can render.
                player.currentTracks.groups
                    .filter { it.type == trackType && it.isSupported }
                    .forEach { group ->
                        for (index in 0 until group.length) {
                            if (!group.isTrackSupported(index)) continue

                            val format = group.getTrackFormat(index)
                            // Track label, else the capitalized language name, else a numbered fallback
                            val rawLabel = format.label
                                ?: format.language?.let { language ->
                                    runCatching {
                                        // Turns a language tag into its display name in the
                                        // default locale and capitalises it. A name that is blank
                                        // or equal to the tag itself is rejected, so the numbered
                                        // fallback is used instead.
                                        Locale.forLanguageTag(language).displayLanguage.replaceFirstChar {
                                            it.uppercase()
                                        }
                                    }.getOrNull()
                                        ?.takeIf { it.isNotBlank() && !it.equals(language, true) }
                                }
                                ?: "Piste ${size - firstTrackIndex + 1}"
                            // Only audio rows get the codec and channel suffix. Subtitle rows keep
                            // the raw label.
                            val label = if (menu == PlayerMenu.AUDIO) {
                                audioTrackLabel(
                                    base = rawLabel,
                                    mimeType = format.sampleMimeType,
                                    channelCount = format.channelCount,
                                    stereo = stereoLabel,
                                )
                            } else {
                                rawLabel
                            }
                            add(
                                TvMenuItem(
                                    label = label,
                                    current = group.isTrackSelected(index),
                                    onSelect = {
                                        runCatching {
                                            // Picking a track first re-enables its type, undoing
                                            // an earlier "Off", and then sets an override for that
                                            // type pointing at this group and track index.
                                            player.trackSelectionParameters = player.trackSelectionParameters
                                                .buildUpon()
                                                .setTrackTypeDisabled(trackType, false)
                                                .setOverrideForType(
                                                    TrackSelectionOverride(group.mediaTrackGroup, listOf(index)),
                                                )
                                                .build()
                                        }
                                    },
                                ),
                            )
                        }
                    }
            }
        }
        // With no menu open there are no rows. openMenu then selects index 0 of an empty list.
        PlayerMenu.NONE -> emptyList()
    }
}

/**
 * Opens a side menu with the cursor on its active entry and keeps the controls awake. Because
 * touchControls runs after the menu state is set, the auto-hide effect sees an open menu and holds
 * off.
 */
private fun openMenu(
    aspectFitLabel: String,
    aspectZoomLabel: String,
    aspectFillLabel: String,
    player: ExoPlayer,
    subtitlesOffLabel: String,
    model: GlobalPlayerViewModel,
    onlineSubtitlesLabel: String,
    subtitleSizeSmallLabel: String,
    subtitleSizeMediumLabel: String,
    subtitleSizeLargeLabel: String,
    subtitleSizeDefaultLabel: String,
    subtitleColorYellowLabel: String,
    subtitleColorCyanLabel: String,
    subtitleColorGreenLabel: String,
    subtitleColorDefaultLabel: String,
    subtitleSizeTitle: String,
    subtitleColorTitle: String,
    aspectState: MutableState<Int>,
    menuState: MutableState<PlayerMenu>,
    onlinePanelState: MutableState<Boolean>,
    subtitleSizeState: State<Int>,
    subtitleColorState: State<Int>,
    stereoLabel: String,
    selectedIndexState: MutableState<Int>,
    focusPrimary: Boolean,
    controlsVisibleState: MutableState<Boolean>,
    focusIndexState: MutableState<Int>,
    lastTouchState: MutableState<Long>,
    menu: PlayerMenu,
) {
    val items = buildMenuItems(aspectFitLabel, aspectZoomLabel, aspectFillLabel, player, subtitlesOffLabel, model, onlineSubtitlesLabel,
        subtitleSizeSmallLabel, subtitleSizeMediumLabel, subtitleSizeLargeLabel, subtitleSizeDefaultLabel, subtitleColorYellowLabel,
        subtitleColorCyanLabel, subtitleColorGreenLabel, subtitleColorDefaultLabel, subtitleSizeTitle, subtitleColorTitle,
        aspectState, menuState, onlinePanelState, subtitleSizeState, subtitleColorState, stereoLabel, menu)
    // Example: an audio menu whose second track is active puts the cursor on index 1. A menu with
    // no current entry, such as the aspect menu in an unknown mode, falls back to 0.
    setSelectedIndex(selectedIndexState, items.indexOfFirst { it.current }.coerceAtLeast(0))
    menuState.value = menu
    touchControls(focusPrimary, controlsVisibleState, focusIndexState, lastTouchState)
}

/**
 * Performs the action of one control-bar button on the player or the screen state. channelId
 * arrives here as a String and is used only for recording.
 */
internal fun runPlayerButton(
    player: ExoPlayer,
    seekMs: Long,
    model: GlobalPlayerViewModel,
    channelName: String?,
    channelId: String,
    context: android.content.Context,
    aspectFitLabel: String,
    aspectZoomLabel: String,
    aspectFillLabel: String,
    subtitlesOffLabel: String,
    onlineSubtitlesLabel: String,
    subtitleSizeSmallLabel: String,
    subtitleSizeMediumLabel: String,
    subtitleSizeLargeLabel: String,
    subtitleSizeDefaultLabel: String,
    subtitleColorYellowLabel: String,
    subtitleColorCyanLabel: String,
    subtitleColorGreenLabel: String,
    subtitleColorDefaultLabel: String,
    subtitleSizeTitle: String,
    subtitleColorTitle: String,
    aspectState: MutableState<Int>,
    menuState: MutableState<PlayerMenu>,
    onlinePanelState: MutableState<Boolean>,
    subtitleSizeState: State<Int>,
    subtitleColorState: State<Int>,
    stereoLabel: String,
    selectedIndexState: MutableState<Int>,
    focusPrimary: Boolean,
    controlsVisibleState: MutableState<Boolean>,
    focusIndexState: MutableState<Int>,
    lastTouchState: MutableState<Long>,
    episodesState: State<List<PlayerEpisodeUi>>,
    episodeIndexState: MutableState<Int>,
    episodesPanelState: MutableState<Boolean>,
    infoState: MutableState<Boolean>,
    recordingState: State<ActiveRecording?>,
    button: TvPlayerButton,
) {
    when (button) {
        // Rewinding is clamped at 0, so a rewind near the start lands at the beginning.
        TvPlayerButton.REWIND -> player.seekTo((player.currentPosition - seekMs).coerceAtLeast(0))
        TvPlayerButton.PLAY_PAUSE -> if (player.isPlaying) player.pause() else player.play()
        // Example: at 50 s with a 55 s duration and a 10 s step, the seek lands at 55 s. When the
        // duration is unknown, which is 0 or less, the target is not clamped.
        TvPlayerButton.FORWARD -> {
            val duration = player.duration
            val position = player.currentPosition + seekMs
            player.seekTo(if (duration > 0) position.coerceAtMost(duration) else position)
        }
        TvPlayerButton.AUDIO -> openMenu(aspectFitLabel, aspectZoomLabel, aspectFillLabel, player, subtitlesOffLabel, model,
            onlineSubtitlesLabel, subtitleSizeSmallLabel, subtitleSizeMediumLabel, subtitleSizeLargeLabel, subtitleSizeDefaultLabel,
            subtitleColorYellowLabel, subtitleColorCyanLabel, subtitleColorGreenLabel, subtitleColorDefaultLabel, subtitleSizeTitle,
            subtitleColorTitle, aspectState, menuState, onlinePanelState, subtitleSizeState, subtitleColorState,
            stereoLabel, selectedIndexState, focusPrimary, controlsVisibleState, focusIndexState, lastTouchState, PlayerMenu.AUDIO)
        TvPlayerButton.SUBTITLE -> openMenu(aspectFitLabel, aspectZoomLabel, aspectFillLabel, player, subtitlesOffLabel, model,
            onlineSubtitlesLabel, subtitleSizeSmallLabel, subtitleSizeMediumLabel, subtitleSizeLargeLabel, subtitleSizeDefaultLabel,
            subtitleColorYellowLabel, subtitleColorCyanLabel, subtitleColorGreenLabel, subtitleColorDefaultLabel, subtitleSizeTitle,
            subtitleColorTitle, aspectState, menuState, onlinePanelState, subtitleSizeState, subtitleColorState,
            stereoLabel, selectedIndexState, focusPrimary, controlsVisibleState, focusIndexState, lastTouchState, PlayerMenu.SUBTITLE)
        TvPlayerButton.ASPECT -> openMenu(aspectFitLabel, aspectZoomLabel, aspectFillLabel, player, subtitlesOffLabel, model,
            onlineSubtitlesLabel, subtitleSizeSmallLabel, subtitleSizeMediumLabel, subtitleSizeLargeLabel, subtitleSizeDefaultLabel,
            subtitleColorYellowLabel, subtitleColorCyanLabel, subtitleColorGreenLabel, subtitleColorDefaultLabel, subtitleSizeTitle,
            subtitleColorTitle, aspectState, menuState, onlinePanelState, subtitleSizeState, subtitleColorState,
            stereoLabel, selectedIndexState, focusPrimary, controlsVisibleState, focusIndexState, lastTouchState, PlayerMenu.ASPECT)
        // The panel opens on the current episode, or on the first one when none is marked. The
        // controls are hidden so the panel has the D-pad alone.
        TvPlayerButton.EPISODES -> {
            episodeIndexState.value = episodesState.value.indexOfFirst { it.isCurrent }.coerceAtLeast(0)
            episodesPanelState.value = true
            controlsVisibleState.value = false
        }
        // INFO toggles the statistics card, which starts or stops the sampling loop in
        // TvPlayerScreen.
        TvPlayerButton.INFO -> setInfoShown(infoState, !infoState.value)
        // Pressing RECORD stops an active recording. Otherwise it starts one named after the
        // channel, or "Live" when no name is known, and shows a toast.
        TvPlayerButton.RECORD -> if (recordingState.value != null) {
            model.stopRecording()
        } else {
            model.startRecording(channelName ?: "Live", channelId)
            Toast.makeText(context, context.getString(R.string.record_started), Toast.LENGTH_SHORT).show()
        }
    }
    // Skipped while the episode panel is open. Touching the controls there would show the bar that
    // the EPISODES branch just hid.
    if (!episodesPanelState.value) {
        touchControls(focusPrimary, controlsVisibleState, focusIndexState, lastTouchState)
    }
}

/**
 * Inflates one of the two player layouts and sets it up as a bare video surface. Compose draws the
 * controls, so the built-in controller is off, and focus is blocked so the view cannot take D-pad
 * focus away from the Compose Box.
 */
@androidx.annotation.OptIn(UnstableApi::class)
private fun createPlayerView(
    layoutId: Int,
    player: ExoPlayer,
    playerViewState: MutableState<PlayerView?>,
    aspectState: MutableState<Int>,
    ctx: android.content.Context,
): PlayerView {
    return (android.view.LayoutInflater.from(ctx).inflate(layoutId, null, false) as PlayerView).apply {
        playerViewState.value = this
        this.player = player
        // With the built-in controller off, PlayerView does not handle keys or draw its own
        // controls.
        useController = false
        resizeMode = aspectState.value
        setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
        setBackgroundColor(android.graphics.Color.TRANSPARENT)
        isFocusable = false
        isFocusableInTouchMode = false
        // Blocking descendants keeps focusable children of the inflated layout out of focus search
        // as well.
        descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }
}

@androidx.annotation.OptIn(UnstableApi::class)
private fun updatePlayerView(
    player: ExoPlayer,
    focused: Boolean,
    playerViewState: MutableState<PlayerView?>,
    aspectState: MutableState<Int>,
    subtitleSizeState: State<Int>,
    subtitleColorState: State<Int>,
    pv: PlayerView,
) {
    // Runs on every recomposition of the AndroidView. It attaches a player that differs from the
    // one the view holds and reapplies the aspect and caption settings from state.
    if (pv.player != player) pv.player = player
    playerViewState.value = pv
    // Clears any focus the view has gained while the screen is full screen, so key events keep
    // going to the Compose Box.
    if (focused && pv.hasFocus()) pv.clearFocus()
    pv.keepScreenOn = true
    pv.resizeMode = aspectState.value
    pv.subtitleView?.apply {
        // The size is fixed in sp from the setting. That overrides any size the caption track
        // suggests.
        setFixedTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, subtitleSizeState.value.toFloat())
        // Text uses the chosen colour with a transparent background and window, and a black drop
        // shadow keeps it readable on bright video.
        setStyle(CaptionStyleCompat(subtitleColorState.value, 0, 0, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, android.graphics.Color.BLACK, null))
    }
}

/**
 * Used by the Retry button. Clearing the error removes the error card, and prepare reloads the
 * current items from the error state.
 */
private fun retryPlaybackAfterError(player: ExoPlayer, errorState: MutableState<PlaybackException?>) {
    errorState.value = null
    player.prepare()
    player.play()
}

/**
 * Used by the automatic reconnect effect. It follows the same steps as the manual retry.
 */
private fun retryPlayback(player: ExoPlayer, errorState: MutableState<PlaybackException?>) {
    errorState.value = null
    player.prepare()
    player.play()
}

// Reloads the current item with the given SubRip subtitle, resuming at the same position
@androidx.annotation.OptIn(UnstableApi::class)
internal fun injectOnlineSubtitle(player: ExoPlayer, uri: Uri, opt: SubtitleOption) {
    // Does nothing when no item is loaded. The position is read before the item is rebuilt, so the
    // reload can resume at that point.
    val item = player.currentMediaItem ?: return
    val pos = player.currentPosition

    // The subtitle is declared as SubRip with the default selection flag. The track selector
    // therefore picks it once the reloaded item is prepared.
    val subConfig = MediaItem.SubtitleConfiguration.Builder(uri)
        .setMimeType(MimeTypes.APPLICATION_SUBRIP)
        .setLanguage(opt.language.lowercase())
        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
        .setLabel("OpenSubtitles · ${opt.language}")
        .build()

    // The subtitle list is replaced by this single entry, so any subtitle injected earlier is
    // dropped.
    val newItem = item.buildUpon()
        .setSubtitleConfigurations(listOf(subConfig))
        .build()

    // The rebuilt item is handed to replaceCurrentItem together with the captured position, then
    // prepared and set to play.
    player.replaceCurrentItem(newItem, pos)
    player.prepare()
    player.playWhenReady = true
}

// --- Sous-titres en ligne -----------------------------------------------------

// Online subtitles dialog: searches, lists and applies subtitle options.
@Composable
private fun TvOnlineSubtitlesDialog(
    player: ExoPlayer,
    onSearch: suspend () -> Result<List<SubtitleOption>>,
    onDownload: suspend (Long) -> Result<Uri>,
    onDismiss: () -> Unit
) {
    val c = LocalContext.current
    val cs = androidx.compose.runtime.rememberCoroutineScope()
    // The dialog starts in the loading state because the search is launched as soon as it enters
    // composition.
    val loading = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(true) }
    val subtitles = androidx.compose.runtime.remember {
        androidx.compose.runtime.mutableStateOf<List<com.jalranor.powtv_mobile.data.subtitle.SubtitleOption>>(emptyList())
    }
    // This error state is shared with every row. A failed download can therefore replace the list
    // with its message, because the error branch is checked before the list branch.
    val error = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    val selectedFileId = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<Long?>(null) }

    val firstVal = androidx.compose.runtime.remember { androidx.compose.ui.focus.FocusRequester() }
    val bg = androidx.compose.ui.graphics.Color(0xFF0E0E12)
    val primary = androidx.compose.ui.graphics.Color(0xFFE50914)

    // Keyed on Unit, so the search runs once per time the dialog is opened. A failure without a
    // message shows the localised fallback text.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        onSearch().fold(
            onSuccess = {
                subtitles.value = it
                loading.value = false
            },
            onFailure = {
                error.value = it.message ?: c.getString(R.string.subtitle_search_failed)
                loading.value = false
            }
        )
    }

    // Focus moves to the first result when results arrive. A requester that is not attached yet
    // throws, and the exception is ignored.
    androidx.compose.runtime.LaunchedEffect(subtitles.value) {
        if (subtitles.value.isNotEmpty()) {
            try {
                firstVal.requestFocus()
            } catch (ignored: Throwable) {}
        }
    }

    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        androidx.compose.foundation.layout.Column(
            modifier = androidx.compose.ui.Modifier
                .width(520.dp)
                .background(bg.copy(alpha = 0.96f), RoundedCornerShape(16.dp))
                .border(1.dp, androidx.compose.ui.graphics.Color.White.copy(alpha = 0.16f), RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.Start
        ) {
            androidx.tv.material3.Text(
                text = stringResource(R.string.online_subtitles),
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 19.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                modifier = androidx.compose.ui.Modifier.padding(bottom = 14.dp)
            )

            // Only one branch is shown at a time, in this order: loading, then error, then empty
            // results, then the list.
            if (loading.value) {
                androidx.compose.foundation.layout.Row(
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                    androidx.compose.material3.CircularProgressIndicator(
                        color = primary,
                        strokeWidth = 2.dp,
                        modifier = androidx.compose.ui.Modifier.size(20.dp)
                    )
                    androidx.tv.material3.Text(
                        text = stringResource(R.string.searching_subtitles),
                        color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.7f),
                        fontSize = 14.sp,
                        modifier = androidx.compose.ui.Modifier.padding(start = 12.dp)
                    )
                }
            } else if (error.value != null) {
                androidx.tv.material3.Text(
                    text = error.value!!,
                    color = primary,
                    fontSize = 14.sp
                )
            } else if (subtitles.value.isEmpty()) {
                androidx.tv.material3.Text(
                    text = stringResource(R.string.no_subtitles_found),
                    color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.7f),
                    fontSize = 14.sp
                )
            } else {
                androidx.compose.foundation.lazy.LazyColumn(
                    modifier = androidx.compose.ui.Modifier.heightIn(max = 360.dp)
                ) {
                    itemsIndexed(subtitles.value) { idx, subtitle ->
                        SubtitleOptionItem(
                            item = subtitle,
                            isFirst = idx == 0,
                            primaryColor = primary,
                            firstFocusRequester = firstVal,
                            scope = cs,
                            player = player,
                            context = c,
                            onDownload = onDownload,
                            selectedFileId = selectedFileId,
                            errorMsg = error,
                            onDismiss = onDismiss
                        )
                    }
                }
            }
        }
    }
}

// --- Audio track display helpers ----------------------------------------------

/** Map a channel count onto a familiar layout label. */
private fun channelLayoutLabel(channelCount: Int, stereo: String): String? = when (channelCount) {
    // Example: 6 channels give "5.1" and 3 channels give "3ch". A count of 0, or any negative one,
    // gives null, so no layout is appended to the label.
    1 -> "Mono"
    2 -> stereo
    6 -> "5.1"
    8 -> "7.1"
    // Any other layout with three or more channels is shown as a plain channel count.
    else -> if (channelCount >= 3) "${channelCount}ch" else null
}

/** Map a media sample MIME type to a user-friendly codec label. */
private fun audioCodecLabel(mimeType: String?): String? {
    // A missing MIME type gives no codec label. Matching is case-insensitive because the type is
    // lower-cased first.
    val m = mimeType?.lowercase() ?: return null
    // Order matters here. "audio/eac3" also contains "ac3", so E-AC3 is tested first, and "mpeg"
    // comes last so that AAC types such as "audio/mp4a-latm" are matched earlier.
    return when {
        "eac3" in m || "ec-3" in m || "ec3" in m -> "E-AC3"
        "ac3" in m || "ac-3" in m -> "AC3"
        "dts" in m -> "DTS"
        "truehd" in m || "true-hd" in m -> "TrueHD"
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
    // Example: a base of "English" with "audio/ac3" and 6 channels gives "English · AC3 5.1". With
    // an unknown MIME type and 0 channels, the base is returned unchanged.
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
    Column(
        modifier = modifier
            .background(Color(0xCC000000), RoundedCornerShape(14.dp))
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The definition, when known, is appended in parentheses after the resolution on the same
        // line.
        if (stats.resolution != null) {
            Text(
                text = buildString {
                    append(stats.resolution)
                    stats.definition?.let { append("  ($it)") }
                },
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        if (stats.fps > 0f) {
            Text(
                text = String.format(Locale.getDefault(), "%.0f fps", stats.fps),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 16.sp,
            )
        }
        if (stats.bitrateBps > 0) {
            Text(
                text = String.format(Locale.getDefault(), "%.1f Mb/s", stats.bitrateMbps),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 16.sp,
            )
        }
        val codecs = listOfNotNull(stats.videoCodec, stats.audioCodec)
        if (codecs.isNotEmpty()) {
            Text(
                text = codecs.joinToString(" / "),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 14.sp,
            )
        }
        // Placeholder so the card isn't empty before any stats are known.
        if (stats.resolution == null && stats.fps <= 0f && stats.bitrateBps <= 0L) {
            Text(text = "…", color = Color.White.copy(alpha = 0.6f), fontSize = 16.sp)
        }
    }
}

// --- Création du lecteur, cycle de vie, écouteur et progression ---------------

private fun tvPlayerScreenLambda68(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun tvPlayerScreenLambda90(mutableState: MutableState<ExoPlayer?>): ExoPlayer? {
    return mutableState.value
}

/**
 * Builds a fully configured ExoPlayer for the current settings, stores it in exoPlayerRef, and
 * returns a disposal that releases it. The buffer policy depends on liveness and device memory,
 * and the decoder order depends on forceFfmpegAudio.
 */
private fun tvPlayerScreenLambda102Lambda101(
    context: Context,
    isLive: Boolean,
    dataSourceFactory: DataSource.Factory,
    bufferSizeMb: State<Int>,
    enableExtensionAudio: State<Boolean>,
    forceFfmpegAudio: MutableState<Boolean>,
    debugState: MutableState<Boolean>,
    exoPlayerRef: MutableState<ExoPlayer?>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // Memory-aware buffer sizing.
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // The memory figures are read once per build. A device whose free memory changes later keeps
    // the buffer sizes chosen here until the next rebuild.
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    val availableMemoryMb = memoryInfo.availMem / (1024.0 * 1024.0)
    val totalMemoryMb = memoryInfo.totalMem / (1024.0 * 1024.0)
    // Example: a device with 1024 MB of total memory, or one flagged as low-RAM, is treated as
    // low-memory.
    val isLowMemory = activityManager.isLowRamDevice || totalMemoryMb < 1500

    // Target buffer size in bytes.
    val qualityBufferBytes = bufferSizeMb.value * 1024 * 1024

    // For live streams, time thresholds do not take priority. Loading stops at the byte target, 20
    // MB or 64 MB, even before the policy's maximum duration is reached.
    val loadControl = if (isLive) {
        // Live: durations from PlaybackBufferPolicies; target 20 MB on
        // low-memory devices, 64 MB otherwise.
        val livePolicy = PlaybackBufferPolicies.forLive(isLowMemory)
        // Live uses these fixed byte targets and ignores the VOD buffer size setting.
        val liveTargetBytes = if (isLowMemory) 20L * 1024 * 1024 else 64L * 1024 * 1024
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                livePolicy.minBufferMs,
                livePolicy.maxBufferMs,
                livePolicy.bufferForPlaybackMs,
                livePolicy.bufferForPlaybackAfterRebufferMs,
            )
            .setTargetBufferBytes(liveTargetBytes.toInt())
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()
    } else {
        // VOD: Memory-aware buffer sizes.
        val minBuffer: Int
        val maxBuffer: Int
        // Free memory is checked first, so the large settings only apply with at least 600 MB
        // free. Example: 450 MB free with the 200 setting gives 2500/5000 ms, 800 MB free with 100
        // gives 30000/100000 ms, and 800 MB free with 50 gives 5000/10000 ms.
        when {
            availableMemoryMb < 300 -> { minBuffer = 2500; maxBuffer = 5000 }
            availableMemoryMb < 600 -> { minBuffer = 2500; maxBuffer = 5000 }
            bufferSizeMb.value == 100 -> { minBuffer = 30000; maxBuffer = 100000 }
            bufferSizeMb.value == 200 -> { minBuffer = 60000; maxBuffer = 200000 }
            availableMemoryMb < 1200 -> { minBuffer = 5000; maxBuffer = 10000 }
            else -> { minBuffer = 10000; maxBuffer = 20000 }
        }

        // Playback starts, and restarts after a rebuffer, once 1.5 s is buffered. Time thresholds
        // take priority here, so the duration bounds above win over the byte target.
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                minBuffer,
                maxBuffer,
                1500,
                1500,
            )
            .setTargetBufferBytes(qualityBufferBytes)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    // Load error policy depends on whether the stream is live.
    val loadErrorPolicy = ClassifierLoadErrorPolicy(isLive)

    // Extension (FFmpeg) audio renderers are switched on by the setting.
    val renderersFactory = AudioOnlyFfmpegRenderersFactory(context)
    // The extension mode follows the setting. When it is on, the track selector below also limits
    // audio to 2 channels.
    renderersFactory.setExtensionRendererMode(
        if (enableExtensionAudio.value) {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        } else {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
        },
    )

    // Enable fallback to backup decoders when primary decoder fails.
    renderersFactory.setEnableDecoderFallback(true)

    // Optionally re-order the default decoder list.
    if (tvPlayerScreenLambda68(forceFfmpegAudio)) {
        // This selector replaces the default one for every MIME type the MediaCodec renderers
        // request, video included. It reorders the default decoder list without removing any
        // entry.
        renderersFactory.setMediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
            MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
                .sortedWith(CodecSoftwareFirstComparator())
        }
    }

    // Prefer French audio for a French app or system locale, English otherwise.
    val applicationLocales = AppCompatDelegate.getApplicationLocales()
    // The app-level locale wins over the system one. For example, no app locale with a system
    // locale of fr-CA picks "fr", so the French codes are preferred.
    var appLanguage: String? = null
    if (!applicationLocales.isEmpty()) {
        appLanguage = applicationLocales.get(0)?.language
    }
    val preferredAudio = if ((appLanguage ?: Locale.getDefault().language).equals("fr", ignoreCase = true)) {
        arrayOf("fr", "fra", "fre")
    } else {
        arrayOf("en", "eng")
    }

    // Audio is capped at 2 channels when the extension renderers are on, and at 8 otherwise. Video
    // may switch between qualities even when the switch is not seamless.
    val trackSelector = DefaultTrackSelector(context).apply {
        setParameters(
            buildUponParameters()
                .setForceLowestBitrate(false)
                .setAllowVideoNonSeamlessAdaptiveness(true)
                .setMaxAudioChannelCount(if (enableExtensionAudio.value) 2 else 8)
                .setPreferredAudioLanguages(*preferredAudio)
        )
    }

    // TS: allow non-IDR keyframes and ignore splice info streams.
    val tsExtractorFlags = DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES or
        // The search byte count is a fixed constant defined further down, and it is passed to the
        // TS extractor together with these flags.
        DefaultTsPayloadReaderFactory.FLAG_IGNORE_SPLICE_INFO_STREAM

    val defaultExtractorsFactory = DefaultExtractorsFactory()
        .setTsExtractorFlags(tsExtractorFlags)
        .setTsExtractorTimestampSearchBytes(TS_EXTRACTOR_TIMESTAMP_SEARCH_BYTES)
        // Constant bitrate seeking
        .setConstantBitrateSeekingEnabled(true)

    // Every media load goes through the given data source factory, so its headers and DNS setting
    // apply, and load errors go through the classifier policy.
    val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, defaultExtractorsFactory)
        .setLoadErrorHandlingPolicy(loadErrorPolicy)
        // DRM license requests go through the same data source factory.
        .setDrmSessionManagerProvider(
            DefaultDrmSessionManagerProvider().apply {
                // DRM license requests are wrapped in a DefaultDataSource over the same factory,
                // so they use the same headers and DNS setting as the media itself.
                setDrmHttpDataSourceFactory(DefaultDataSource.Factory(context, dataSourceFactory))
            }
        )

    // CLOSEST_SYNC makes seeks land on the nearest keyframe. Seeks are quicker, but they can land
    // slightly away from the requested position.
    val player = ExoPlayer.Builder(context)
        .setMediaSourceFactory(mediaSourceFactory)
        .setRenderersFactory(renderersFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl (loadControl)
        .setSeekParameters(SeekParameters.CLOSEST_SYNC)
        .build()

    // Audio attributes.
    val audioAttributes = AudioAttributes.Builder()
        .setUsage(C.USAGE_MEDIA)
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .build()
    // With audio focus handled by the player, another app taking focus pauses or ducks this
    // playback.
    player.setAudioAttributes(audioAttributes, /* handleAudioFocus= */ true)

    // The listener receives the firstFrameRendered state, passed in here under the name
    // debugState.
    player.addAnalyticsListener(PlayerAuditListener(debugState))

    // Swap in the new player and release the previous one.
    val previousPlayer = tvPlayerScreenLambda90(exoPlayerRef)
    // The new player is published before the old one is released. A player still held in the
    // reference at this point is stopped, emptied and released.
    exoPlayerRef.value = player
    previousPlayer?.apply {
        stop()
        clearMediaItems()
        release()
    }

    // On disposal the player is stopped, emptied and released, and the reference cleared.
    return ExoPlayerRelease(player, exoPlayerRef)
}

/**
 * Pauses playback on ON_STOP events and returns a disposal that unregisters both observers.
 */
private fun tvPlayerScreenLambda109Lambda108(
    lifecycleOwner: LifecycleOwner,
    activity: ComponentActivity?,
    isLive: Boolean,
    player: ExoPlayer,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // Pause VOD playback when the owner stops.
    val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            // When only the composition's lifecycle owner stops, live playback continues and only
            // VOD is paused.
            Lifecycle.Event.ON_STOP -> {
                if (!isLive) {
                    player.playWhenReady = false
                    player.pause()
                }
            }
            else -> {}
        }
    }

    // Pause any playback when the activity stops.
    val activityObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            // When the activity stops, playback pauses whether it is live or VOD.
            player.playWhenReady = false
            player.pause()
        }
    }

    lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    activity?.lifecycle?.addObserver(activityObserver)

    // Both observers are removed on disposal, so an old player is not paused by later events after
    // the screen has moved to a new one.
    return scope.onDispose {
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        activity?.lifecycle?.removeObserver(activityObserver)
    }
}

/**
 * Attaches one TvPlayerListener to the player that receives the screen's state objects, and
 * removes it on disposal so a discarded player cannot write into them.
 */
private fun tvPlayerScreenLambda132Lambda131(
    exoPlayer: ExoPlayer,
    globalPlayerViewModel: GlobalPlayerViewModel,
    isLive: Boolean,
    localId: Int?,
    seriesId: String?,
    episodeId: Int?,
    onPlayNext: ((PlaylistItem) -> Unit)?,
    onBack: (() -> Unit)?,
    playbackState: MutableState<Int>,
    autoRetryCount: MutableState<Int>,
    isReconnecting: MutableState<Boolean>,
    playerError: MutableState<PlaybackException?>,
    nextEpisode: State<PlaylistItem?>,
    surfaceFlip: MutableState<Boolean>,
    forceSoftwareVideo: MutableState<Boolean>,
    reconnectMax: MutableState<Int>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val playerListener = TvPlayerListener(
        globalPlayerViewModel,
        isLive,
        localId,
        exoPlayer,
        seriesId,
        episodeId,
        onPlayNext,
        onBack,
        playbackState,
        autoRetryCount,
        isReconnecting,
        playerError,
        nextEpisode,
        surfaceFlip,
        forceSoftwareVideo,
        reconnectMax,
    )

    exoPlayer.addListener(playerListener)

    return scope.onDispose {
        exoPlayer.removeListener(playerListener)
    }
}

/**
 * Lets the view model read the progress of the current player on demand. The provider is cleared
 * on disposal so it cannot reach a released player.
 */
private fun tvPlayerScreenLambda138Lambda137(
    globalPlayerViewModel: GlobalPlayerViewModel,
    exoPlayer: ExoPlayer,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // Let the view model read (position, duration) once the duration is known.
    globalPlayerViewModel.progressProvider = {
        val duration = exoPlayer.duration
        if (duration > 0L) {
            // A duration of 0 or less, such as C.TIME_UNSET for live, makes the provider return
            // null instead of a (position, duration) pair.
            exoPlayer.currentPosition to duration
        } else {
            null
        }
    }

    return scope.onDispose {
        globalPlayerViewModel.progressProvider = null
    }
}

private const val TS_EXTRACTOR_TIMESTAMP_SEARCH_BYTES = 353440

// --- Libellés des boutons ------------------------------------------------------

// Button content labels of the TV player screen.
internal val TvQuickButtonLabelSoftware: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.player_action_software)) }

internal val TvQuickButtonLabelRetry: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.retry)) }

internal val LABEL_BACK_OVERFLOW: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.retry)) }

/**
 * The error card's Back button uses this label, and TvQuickButtonLabelRetry and
 * TvQuickButtonLabelSoftware fill its other two buttons.
 */
internal val LABEL_BACK_BLOCKED: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.back)) }
