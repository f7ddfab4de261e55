package com.jalranor.powtv_mobile.ui.screens.player

import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Build
import android.util.Rational
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.cast.CastPlayer
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.components.TrackSelectionDialog
import com.jalranor.powtv_mobile.ui.navigation.Screen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.delay

/**
 * Écran de lecture de la route [Screen.Player] : lecture du flux avec reprise, titre (série :
 * « Nom · S01E02 »), enregistrement de la progression, compte à rebours vers l'épisode suivant,
 * zoom au pincement, luminosité et volume au glissé, PiP, pistes audio et sous-titres.
 */
@OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(
    navController: NavController,
    url: String,
    localId: Int? = null,
    seriesId: String? = null,
    episodeId: Int? = null,
    viewModel: PlayerViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val activity = remember(context) { findActivity(context) }
    val exoPlayer = remember { buildPhoneExoPlayer(context, viewModel.audioSoftwareDecoding.value) }
    val currentExoPlayer = rememberUpdatedState(exoPlayer)
    val castPlayer = remember { mutableStateOf<CastPlayer?>(null) }
    val isCasting = remember { mutableStateOf(false) }
    val displayTitle = viewModel.displayTitle.collectAsState()
    val nextEpisode = viewModel.nextEpisode.collectAsState()
    val pipEnabled by viewModel.pipEnabled.collectAsState()

    val isControlsVisible = remember { mutableStateOf(true) }
    val lastInteraction = remember { mutableStateOf(System.currentTimeMillis()) }
    val showNextOverlay = remember { mutableStateOf(false) }
    val countdownSeconds = remember { mutableIntStateOf(5) }
    val nextCancelled = remember { mutableStateOf(false) }
    // Annuler le compte à rebours revient à ne plus avoir d'épisode suivant pour cette lecture.
    val queuedNext = remember { derivedStateOf { if (nextCancelled.value) null else nextEpisode.value } }
    val showSubtitleDialog = remember { mutableStateOf(false) }
    val resizeMode = remember { mutableStateOf(AspectRatioFrameLayout.RESIZE_MODE_FIT) }
    val videoScale = remember { mutableFloatStateOf(1f) }
    val videoOffsetX = remember { mutableFloatStateOf(0f) }
    val videoOffsetY = remember { mutableFloatStateOf(0f) }
    val boxSize = remember { mutableStateOf(IntSize.Zero) }
    val brightnessLevel = remember { mutableFloatStateOf(0.5f) }
    val volumeLevel = remember { mutableFloatStateOf(0f) }
    val accumulatedVolume = remember { mutableFloatStateOf(0f) }
    val showBrightnessOverlay = remember { mutableStateOf(false) }
    val showVolumeOverlay = remember { mutableStateOf(false) }
    val isPlayingState = remember { mutableStateOf(false) }
    val isLiveStream = remember { mutableStateOf(false) }
    val positionMs = remember { mutableStateOf(0L) }
    val durationMs = remember { mutableStateOf(0L) }
    val bufferedMs = remember { mutableStateOf(0L) }
    val isScrubbing = remember { mutableStateOf(false) }
    val scrubFraction = remember { mutableFloatStateOf(0f) }
    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    LaunchedEffect(url) {
        viewModel.loadTitle(localId)
        val resume = viewModel.getResumePositionMs(localId, episodeId)
        exoPlayer.setMediaItem(buildPlayerMediaItem(url), resume ?: 0L)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                isPlayingState.value = isPlaying
            }

            override fun onEvents(player: Player, events: Player.Events) {
                isLiveStream.value = player.isCurrentMediaItemLive || player.duration == C.TIME_UNSET
            }
        }
        exoPlayer.addListener(listener)
        onDispose {
            exoPlayer.removeListener(listener)
            // Sauvegarde immédiate, puis libération du lecteur et de l'orientation.
            val pos = exoPlayer.currentPosition
            val dur = exoPlayer.duration
            viewModel.saveProgressNow(localId, if (dur > 0 && pos >= dur - 10_000L) dur else pos, if (dur < 0) 0L else dur, seriesId, episodeId)
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            runCatching { exoPlayer.release() }
        }
    }

    // Progression chaque seconde et passage automatique à l'épisode suivant.
    LaunchedEffect(exoPlayer) {
        playerScreenNextEpisodeCountdown(
            navController, seriesId, viewModel, localId, episodeId, isCasting, castPlayer,
            currentExoPlayer, queuedNext, showNextOverlay, countdownSeconds
        )
    }
    LaunchedEffect(exoPlayer) {
        while (true) {
            delay(500L)
            if (!isScrubbing.value) positionMs.value = exoPlayer.currentPosition
            durationMs.value = exoPlayer.duration.coerceAtLeast(0L)
            bufferedMs.value = exoPlayer.bufferedPosition
        }
    }
    LaunchedEffect(isControlsVisible.value, lastInteraction.value, isPlayingState.value) {
        if (!isControlsVisible.value || !isPlayingState.value) return@LaunchedEffect
        delay(4_000L)
        if (System.currentTimeMillis() - lastInteraction.value >= 4_000L) isControlsVisible.value = false
    }

    DisposableEffect(Unit) {
        if (activity != null) {
            WindowInsetsControllerCompat(activity.window, activity.window.decorView)
                .hide(WindowInsetsCompat.Type.systemBars())
        }
        SystemBarsDisposable(activity)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onSizeChanged { boxSize.value = it }
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    setShutterBackgroundColor(android.graphics.Color.BLACK)
                    player = exoPlayer
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = videoScale.floatValue
                    scaleY = videoScale.floatValue
                    translationX = videoOffsetX.floatValue
                    translationY = videoOffsetY.floatValue
                },
            update = { pv -> pv.resizeMode = resizeMode.value }
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    playerScreenVideoGestures(
                        videoScale, videoOffsetX, videoOffsetY, resizeMode, activity, audioManager, boxSize,
                        brightnessLevel, showBrightnessOverlay, showVolumeOverlay, accumulatedVolume, volumeLevel
                    )
                }
                .pointerInput(Unit) { playerScreenControlsTap(isControlsVisible, currentExoPlayer, lastInteraction) }
        )

        AnimatedVisibility(
            visible = isControlsVisible.value,
            modifier = Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .padding(12.dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            NavigationIconSlot(navController, displayTitle)(this)
        }

        AnimatedVisibility(
            visible = isControlsVisible.value,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(12.dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (queuedNext.value != null) {
                    PlayerIconButton(
                        onClick = { queuedNext.value?.let { navigateToNextEpisode(navController, it, seriesId) } },
                        content = ComposableSingletonsPlayerScreen.lambda_7
                    )
                }
                if (videoScale.floatValue > 1f) {
                    PlayerIconButton(
                        onClick = {
                            videoScale.floatValue = 1f
                            videoOffsetX.floatValue = 0f
                            videoOffsetY.floatValue = 0f
                            resizeMode.value = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        },
                        content = ComposableSingletonsPlayerScreen.lambda_6
                    )
                }
                PlayerIconButton(
                    onClick = {
                        resizeMode.value = when (resizeMode.value) {
                            AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                        }
                    },
                    content = ComposableSingletonsPlayerScreen.lambda_5
                )
                PlayerIconButton(
                    onClick = {
                        activity?.requestedOrientation =
                            if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            } else {
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            }
                    },
                    content = ComposableSingletonsPlayerScreen.lambda_4
                )
                if (pipEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PlayerIconButton(
                        onClick = {
                            PipCoordinator.systemPipRequested = true
                            val entered = runCatching {
                                activity?.enterPictureInPictureMode(
                                    PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build()
                                ) == true
                            }.getOrDefault(false)
                            if (!entered) PipCoordinator.systemPipRequested = false
                        },
                        content = ComposableSingletonsPlayerScreen.lambda_3
                    )
                }
                PlayerIconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsPlayerScreen.lambda_1)
            }
        }

        AnimatedVisibility(
            visible = isControlsVisible.value,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            TransportBarSlot(
                exoPlayer, isPlayingState, isLiveStream, positionMs, durationMs, bufferedMs, isScrubbing,
                scrubFraction, lastInteraction, showSubtitleDialog
            )(this)
        }

        if (showNextOverlay.value) {
            queuedNext.value?.let { next ->
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 24.dp, bottom = 140.dp)
                        .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(14.dp))
                        .padding(14.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ComposableSingletonsPlayerScreen.lambda_2()
                        Text(
                            text = stringResource(R.string.next_episode) + " · ${countdownSeconds.intValue}",
                            modifier = Modifier.padding(start = 8.dp),
                            color = Color.White,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Text(text = next.name, color = Color.White.copy(alpha = 0.8f), modifier = Modifier.padding(vertical = 6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = { nextCancelled.value = true }, content = ComposableSingletonsPlayerScreen.lambda_8)
                        Button(
                            onClick = { navigateToNextEpisode(navController, next, seriesId) },
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE50914)),
                            content = ComposableSingletonsPlayerScreen.lambda_9
                        )
                    }
                }
            }
        }
    }

    if (showSubtitleDialog.value) {
        TrackSelectionDialog(player = exoPlayer, onDismiss = { showSubtitleDialog.value = false })
    }
}

/** Remplace l'écran de lecture par celui de l'épisode suivant (une seule entrée lecteur). */
private fun navigateToNextEpisode(navController: NavController, next: PlaylistItem, seriesId: String?) {
    val encodedUrl = URLEncoder.encode(next.streamUrl, StandardCharsets.UTF_8.toString())
    navController.navigate(Screen.Player.createRoute(encodedUrl, null, seriesId, next.id?.toIntOrNull())) {
        popUpTo(Screen.Player.route) { inclusive = true }
    }
}
