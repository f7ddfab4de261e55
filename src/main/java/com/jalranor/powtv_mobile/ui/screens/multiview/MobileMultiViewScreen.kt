/*
 * Shows up to four live streams at once, each with its own ExoPlayer drawn through a PlayerView.
 * MobileMultiViewScreen decides how many panes to show and how many to decode, based on device
 * memory, hardware decoder counts and the subscription's connection cap. A disposable effect
 * starts one player per decoded pane and releases them all when its keys change. Players and
 * per-pane error flags sit in snapshot maps shared by the start-up code, the audio effect and
 * MultiViewPane. Focus sends audio to one pane, and a second tap opens FullscreenPane.
 */
package com.jalranor.powtv_mobile.ui.screens.multiview

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.media.MediaCodecList
import android.os.Build
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.playback.engine.LivePaneRecovery
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.Locale

// Délai entre les démarrages successifs des volets.
private const val MV_STARTUP_DELAY_MS = 600L

/**
 * Multi-vue mobile : 1 flux plein écran, 2 l'un au-dessus de l'autre, ou jusqu'à 4 en grille.
 * Un tap focalise un volet ; un tap sur le volet déjà focalisé le passe en plein écran.
 */
@Composable
fun MobileMultiViewScreen(
    channels: List<PlaylistItem>,
    onExit: () -> Unit,
    maxPanes: Int = 4,
    model: GlobalPlayerViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val view = LocalView.current
    // The State object is kept as well as the delegated value, because startLivePane receives the
    // State itself and can read the current server whenever it runs, not only the value at launch
    // time.
    val dnsServerState = model.dnsServer.collectAsState()
    val dnsServer by dnsServerState
    val maxConnections by model.maxConnections.collectAsState()
    // Example: 6 channels with maxPanes 4 gives 4. An empty list still gives 1, but take(1) of an
    // empty list leaves panes empty, so every MultiViewPane returns early and nothing is drawn.
    val paneCount = minOf(channels.size, maxPanes).coerceAtLeast(1)

    // Kept as a State object so it can be handed to startLivePane, which can then read later focus
    // changes.
    val focusedPaneState = remember { mutableStateOf(0) }
    var focusedPane by focusedPaneState
    var fullscreenPane by remember { mutableStateOf<Int?>(null) }
    var muted by remember { mutableStateOf(true) }

    // Only the first paneCount channels are laid out; the rest of the list is ignored.
    val panes = remember(channels, paneCount) { channels.take(paneCount) }

    // Nombre de décodeurs : 2 sur les appareils à faible mémoire, sinon le maximum matériel
    // borné entre 2 et maxPanes.
    val decoderLimit = remember(maxPanes) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val lowRam = activityManager?.isLowRamDevice == true
        val memoryClass = activityManager?.memoryClass ?: 256
        // Example: a device that is not low-RAM, with memoryClass 256 and codecs reporting 32
        // instances, gives coerceIn(2, 4) = 4. A low-RAM device, or a memoryClass of 192 or less,
        // gets 2. The value is remembered per maxPanes, so the MediaCodecList scan is not repeated
        // on recomposition.
        if (!lowRam && memoryClass > 192) maxConcurrentHwVideoDecoders().coerceIn(2, maxPanes) else 2
    }
    // Limite de connexions de l'abonnement (0 ou moins : aucune limite).
    val connectionLimit = maxConnections.takeIf { it > 0 } ?: Int.MAX_VALUE
    // Example: 4 panes, decoderLimit 3 and maxConnections 2 give 2 decoded panes. With
    // maxConnections 0 the cap is Int.MAX_VALUE, so the result is min(4, 3) = 3.
    val decodedCount = minOf(panes.size, decoderLimit, connectionLimit).coerceAtLeast(1)

    LaunchedEffect(decodedCount, decoderLimit, maxConnections) {
        Log.i("MultiView", "volets=$decodedCount (demandes=${panes.size}, " +
                "decodeurs=$decoderLimit, abonnement=${maxConnections.takeIf { it > 0 } ?: -1})")
    }

    // Keyed by pane index. It is filled by the start-up coroutines and read by the layout and the
    // audio effect; being snapshot state, each change recomposes the panes.
    val playersByPane = remember { mutableStateMapOf<Int, ExoPlayer>() }
    // A true value makes MultiViewPane show the unavailable text instead of the video, even when a
    // player exists.
    val paneErrors = remember { mutableStateMapOf<Int, Boolean>() }

    // Back first leaves fullscreen and returns to the grid; only a second back calls onExit.
    BackHandler {
        if (fullscreenPane != null) {
            fullscreenPane = null
        } else {
            onExit()
        }
    }

    DisposableEffect(Unit) {
        view.keepScreenOn = true
        KeepScreenOnDisposable(view)
    }

    DisposableEffect(Unit) {
        val activity = findActivityForMv(context)
        // The previous orientation is captured before landscape is forced and handed to the
        // disposable, which receives it on dispose.
        val previousOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        OrientationRestoreDisposable(activity, previousOrientation)
    }

    // Un player par volet décodé, démarrés en décalé ; tout est libéré quand les flux,
    // le serveur DNS ou le nombre de volets décodés changent.
    DisposableEffect(panes.map { it.streamUrl }, dnsServer, decodedCount) {
        // A SupervisorJob keeps one failing pane coroutine from cancelling its siblings, and
        // cancelling this job stops every pending staggered start at once.
        val job = SupervisorJob()
        val scope = CoroutineScope(Dispatchers.Main.immediate + job)
        // These lists are synchronized because the launched coroutines add to them while the
        // teardown disposable reads them.
        val recoveries = Collections.synchronizedList(mutableListOf<LivePaneRecovery>())
        val created = Collections.synchronizedList(mutableListOf<ExoPlayer>())

        panes.forEachIndexed { index, channel ->
            if (index < decodedCount) {
                scope.launch {
                    // Starts are staggered by index (MV_STARTUP_DELAY_MS apart), so decoder and
                    // network setup are spread over time. A pane that fails and cannot recover is
                    // flagged and shows the unavailable text.
                    startLivePane(
                        index, channel, model, context, decodedCount, scope, recoveries, created,
                        playersByPane, paneErrors, dnsServerState, focusedPaneState
                    )
                }
            }
        }

        // Cancels pending starts first, so no player is built after the release.
        LivePaneTeardownDisposable(job, recoveries, created, playersByPane, paneErrors, this)
    }

    // Sourdine : seul le volet focalisé reçoit le son ; la piste audio des autres volets
    // est aussi désactivée au sélecteur de pistes.
    LaunchedEffect(playersByPane.size, focusedPane) {
        // Re-runs when a player is added (the map size changes) or when focus moves, so a player
        // created after the focus change is still muted correctly. Example: with focus on pane 1,
        // pane 1 gets volume 1 with audio enabled, and panes 0, 2 and 3 get volume 0 with audio
        // tracks disabled.
        playersByPane.forEach { (index, player) ->
            val shouldPlay = index == focusedPane
            // Each player is wrapped separately, so a player that throws here does not stop the
            // others from being updated.
            runCatching {
                player.volume = if (shouldPlay) 1f else 0f
                player.trackSelectionParameters = player.trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, !shouldPlay)
                    .build()
            }
        }
    }

    // Premier tap : focus ; tap sur le volet déjà focalisé : plein écran.
    val onPaneClick: (Int) -> Unit = { index ->
        if (focusedPane == index) {
            // Entering fullscreen sets muted to true. In FullscreenPane, muted only controls
            // whether the top overlay is shown, so the overlay starts visible.
            muted = true
            fullscreenPane = index
        } else {
            focusedPane = index
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // Copied into a local val so it can be smart-cast from Int? to Int.
        val targetedPane = fullscreenPane
        if (targetedPane != null) {
            // onClose toggles muted, so each tap on the fullscreen video shows or hides the top
            // bar.
            FullscreenPane(
                player = playersByPane[targetedPane],
                title = panes.getOrNull(targetedPane)?.name ?: "",
                overlayVisible = muted,
                onClose = { muted = !muted },
                onBack = { fullscreenPane = null }
            )
        } else {
            // One pane fills the screen and two are stacked. Any other count, including 0 and 3,
            // uses a 2×2 grid, where a Spacer fills the fourth cell unless there are more than 3
            // panes.
            when (panes.size) {
                1 -> MultiViewPane(
                    panes, focusedPane, 0, playersByPane, paneErrors, decodedCount, maxConnections,
                    Modifier.fillMaxSize(), onPaneClick
                )

                2 -> Column(Modifier.fillMaxSize()) {
                    MultiViewPane(panes, focusedPane, 0, playersByPane, paneErrors, decodedCount, maxConnections, Modifier.weight(1f).fillMaxWidth(), onPaneClick)
                    MultiViewPane(panes, focusedPane, 1, playersByPane, paneErrors, decodedCount, maxConnections, Modifier.weight(1f).fillMaxWidth(), onPaneClick)
                }

                else -> Column(Modifier.fillMaxSize()) {
                    Row(Modifier.weight(1f).fillMaxWidth()) {
                        MultiViewPane(panes, focusedPane, 0, playersByPane, paneErrors, decodedCount, maxConnections, Modifier.weight(1f).fillMaxHeight(), onPaneClick)
                        MultiViewPane(panes, focusedPane, 1, playersByPane, paneErrors, decodedCount, maxConnections, Modifier.weight(1f).fillMaxHeight(), onPaneClick)
                    }
                    Row(Modifier.weight(1f).fillMaxWidth()) {
                        MultiViewPane(panes, focusedPane, 2, playersByPane, paneErrors, decodedCount, maxConnections, Modifier.weight(1f).fillMaxHeight(), onPaneClick)
                        if (panes.size > 3) {
                            MultiViewPane(panes, focusedPane, 3, playersByPane, paneErrors, decodedCount, maxConnections, Modifier.weight(1f).fillMaxHeight(), onPaneClick)
                        } else {
                            Spacer(Modifier.weight(1f).fillMaxHeight())
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MultiViewPane(
    list: List<PlaylistItem>,
    focused: Int,
    index: Int,
    players: Map<Int, ExoPlayer>,
    errors: Map<Int, Boolean>,
    decodedCount: Int,
    maxConnections: Int,
    modifier: Modifier,
    onClick: (Int) -> Unit
) {
    // Returns without drawing anything when the index is past the end of the list, as happens for
    // every cell when panes is empty.
    val channel = list.getOrNull(index) ?: return
    val isFocused = index == focused

    // The focused pane gets a thicker red border and every other pane a thin translucent white
    // one. Clicks pass back the pane index so the parent can choose between focus and fullscreen.
    Box(
        modifier = modifier
            .padding(2.dp)
            .border(
                if (isFocused) 3.dp else 1.dp,
                if (isFocused) Color(0xFFE50914) else Color(0x33FFFFFF),
                RoundedCornerShape(8.dp)
            )
            .background(Color.Black, RoundedCornerShape(8.dp))
            .clickable { onClick(index) }
    ) {
        val player = players[index]
        when {
            index >= decodedCount -> {
                // Example: with maxConnections 2 and index 2, the connection-limit text is shown.
                // With maxConnections 0 and a pane beyond the decoder limit, the too-many text is
                // shown instead.
                val limitedBySubscription = maxConnections > 0 && index >= maxConnections
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(
                            if (limitedBySubscription) R.string.multiview_connection_limit
                            else R.string.multiview_too_many
                        ),
                        modifier = Modifier.padding(8.dp),
                        color = Color.White.copy(alpha = 0.6f),
                        textAlign = TextAlign.Center
                    )
                }
            }

            // A decoded pane whose player is not yet in the map falls through to the unavailable
            // text, just like a pane flagged with an error.
            errors[index] != true && player != null -> AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        useController = false
                        this.player = player
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        setShutterBackgroundColor(android.graphics.Color.BLACK)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { pv -> if (pv.player != player) pv.player = player }
            )

            else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(R.string.multiview_unavailable),
                    color = Color.White.copy(alpha = 0.6f),
                    textAlign = TextAlign.Center
                )
            }
        }

        // Label chip bas-gauche.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(8.dp)
                .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(6.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp)
        ) {
            Text(
                text = channel.name,
                color = Color.White,
                fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun FullscreenPane(
    player: ExoPlayer?,
    title: String,
    overlayVisible: Boolean,
    onClose: () -> Unit,
    onBack: () -> Unit
) {
    // With indication set to null, a tap anywhere toggles the overlay without a ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClose() }
            )
    ) {
        if (player != null) {
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        useController = false
                        this.player = player
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        setShutterBackgroundColor(android.graphics.Color.BLACK)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { pv -> if (pv.player != player) pv.player = player }
            )
        }

        AnimatedVisibility(
            visible = overlayVisible,
            modifier = Modifier.align(Alignment.TopStart),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // FullscreenTopBarContent returns a function that is invoked here with this
            // AnimatedVisibility scope as its receiver.
            FullscreenTopBarContent(onBack, title)(this)
        }
    }
}

/**
 * Follows the baseContext chain through ContextWrapper layers until an Activity is found. It
 * returns null once it reaches a context that is neither an Activity nor a wrapper.
 */
private fun findActivityForMv(context: Context): Activity? {
    var ctx = context
    while (ctx !is Activity) {
        if (ctx !is ContextWrapper) return null
        ctx = ctx.baseContext
    }
    return ctx
}

/**
 * Estime le nombre de décodeurs vidéo matériels H.264/HEVC utilisables en parallèle via
 * MediaCodecList (plus grand nombre d'instances annoncé) ; 3 par défaut si rien n'est trouvé.
 */
private fun maxConcurrentHwVideoDecoders(): Int {
    var max = 3
    try {
        val mime = setOf("video/avc", "video/hevc")
        var best = 0
        for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
            if (info.isEncoder) continue
            // Below Android Q, isHardwareAccelerated is not available, so a codec counts as
            // hardware unless its name starts with one of the software prefixes checked here.
            val isHardware = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                info.isHardwareAccelerated
            } else {
                val n = info.name.lowercase(Locale.ROOT)
                !(n.startsWith("omx.google.") || n.startsWith("c2.android."))
            }
            if (!isHardware) continue
            for (m in info.supportedTypes) {
                if (m.lowercase(Locale.ROOT) !in mime) continue
                // A type whose capabilities throw counts as 0 instances, so one faulty codec does
                // not abort the scan.
                val instances = runCatching { info.getCapabilitiesForType(m).maxSupportedInstances }.getOrDefault(0)
                if (instances > best) best = instances
            }
        }
        // Example: decoders reporting 16 and 32 give 32, which the caller then caps to maxPanes.
        // If no hardware AVC/HEVC decoder reports instances, the default of 3 is kept.
        if (best > 0) max = best
    } catch (_: Exception) { /* valeur par défaut : 3 */ }
    return max
}
