/*
 * Shows up to four live channels at once in a grid on a TV, each pane with its own ExoPlayer. The
 * D-pad moves focus between panes, and only the focused pane plays audio. A short center press
 * opens the focused pane fullscreen, and a long press or the Menu key opens a three-item pane
 * menu: Fullscreen, Replace and Remove. Players are built in one keyed DisposableEffect and
 * published into a state map, which the Pane composables read. Every change to the stream URLs,
 * the DNS server or the pane cap tears down all players and rebuilds them. All key handling runs
 * in one preview handler on the root Box, so the screen needs that Box to hold focus.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import android.app.ActivityManager
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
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
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.playback.engine.LivePaneRecovery
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val MULTIVIEW_STARTUP_DELAY_MS = 600L

/**
 * Channels fill panes in list order, and the layout code draws at most four panes, so pane indices
 * run from 0 to 3.
 */
@Composable
fun TvMultiViewScreen(
    channels: List<PlaylistItem>,
    onExit: () -> Unit,
    onPromote: (PlaylistItem) -> Unit,
    onPaneFocus: (Int) -> Unit = {},
    onReplace: (PlaylistItem) -> Unit = {},
    maxPanes: Int = 4,
    model: GlobalPlayerViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val hostView = LocalView.current
    // The State object is kept as well as the delegated value, so startLivePane can read the
    // current DNS server later, while the unwrapped value keys the player effect.
    val dnsServerState = model.dnsServer.collectAsState()
    val dnsServer by dnsServerState
    // The decoder mode chooses which layout is inflated for every pane and for the fullscreen
    // view.
    val decoderMode by model.decoderModeLive.collectAsState()
    // Decoder mode 0 renders panes through a SurfaceView-based PlayerView layout.
    val multiViewLayout = if (decoderMode == 0) R.layout.tv_player_view_surface else R.layout.tv_player_view
    // Example: 6 channels with maxPanes 4 gives 4, and 0 channels still gives 1 because of
    // coerceAtLeast.
    val maxAvailable = channels.size.coerceAtMost(maxPanes).coerceAtLeast(1)
    // paneCount is the pane count the user controls; only the Remove menu item lowers it.
    var paneCount by remember { mutableStateOf(maxAvailable) }
    // The focused pane is kept as a State object so startLivePane receives the live focus rather
    // than a snapshot.
    val focusedPaneState = remember { mutableStateOf(0) }
    var focusedPane by focusedPaneState
    var contextMenu by remember { mutableStateOf<Int?>(null) }
    var contextMenuSelection by remember { mutableStateOf(0) }
    var fullscreenPane by remember { mutableStateOf<Int?>(null) }
    // centerKeyDown and longPressHandled together tell a short center press from a long press
    // across KeyDown, repeat and KeyUp events.
    var centerKeyDown by remember { mutableStateOf(false) }
    var longPressHandled by remember { mutableStateOf(false) }
    var hintVisible by remember { mutableStateOf(true) }
    // hintTick does nothing but restart the hint effect below whenever it is incremented.
    var hintTick by remember { mutableStateOf(0) }
    // Show the hint briefly on open and whenever the hint tick changes.
    LaunchedEffect(hintTick) {
        hintVisible = true
        kotlinx.coroutines.delay(3500L)
        hintVisible = false
    }
    // Keeps paneCount within 1..maxAvailable even before the clamp effect below has run.
    val maxControlled = paneCount.coerceIn(1, maxAvailable)
    val activeChannels = remember(channels, maxControlled) { channels.take(maxControlled) }
    // Clamp the pane count when fewer panes are available.
    LaunchedEffect(maxAvailable) {
        // Shrinking the channel list can leave paneCount above maxAvailable, so it is lowered
        // here.
        if (paneCount > maxAvailable) paneCount = maxAvailable
    }
    // Low-RAM devices, or devices with a small heap, decode at most two panes; the remaining
    // panes show the 'too many streams' banner instead.
    val devicePaneCap = remember {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager falls back to 256, so it yields maxPanes. A 192 MB memory
        // class yields 2, because the test is inclusive.
        if (am?.isLowRamDevice == true || (am?.memoryClass ?: 256) <= 192) 2 else maxPanes
    }
    // Example: 4 controlled panes on a capped device gives 2, so panes 2 and 3 get no player.
    val effectivePaneCount = maxControlled.coerceAtMost(devicePaneCap)
    // Runs during composition to keep the focus index valid after panes are removed, and with no
    // active channels it falls to 0.
    if (focusedPane >= activeChannels.size) focusedPane = (activeChannels.size - 1).coerceAtLeast(0)
    // Pane index to player. A state map is used so that a Pane recomposes and binds its video once
    // its player is put in.
    val streams = remember { mutableStateMapOf<Int, ExoPlayer>() }
    // A pane whose start threw is marked here, and the Pane shows the 'unavailable' text for it.
    val failedPanes = remember { mutableStateMapOf<Int, Boolean>() }

    // Keep screen on while multi-view is active.
    DisposableEffect(Unit) {
        // Set on the host Android view, so it lasts until the disposer returned next turns it off.
        hostView.keepScreenOn = true
        KeepScreenOnDisposer(hostView)
    }

    // Build one player per loadable pane; everything is released when the streams, the DNS
    // server or the pane cap change, or when the screen leaves composition.
    DisposableEffect(activeChannels.map { it.streamUrl }, dnsServer, effectivePaneCount) {
        // Under a SupervisorJob, a failing child does not cancel the other panes' launches. The
        // job is handed to the disposer so that every launch can be cancelled together.
        val job = SupervisorJob()
        // Main.immediate keeps building, the recovery writes and release all on the main thread.
        val scope = CoroutineScope(Dispatchers.Main.immediate + job)
        // Both lists are handed to startLivePane and to the disposer, which releases whatever
        // recoveries and players they hold at dispose time.
        val recoveries = Collections.synchronizedList(ArrayList<LivePaneRecovery>())
        val createdPlayers = Collections.synchronizedList(ArrayList<ExoPlayer>())
        activeChannels.forEachIndexed { index, channel ->
            if (index < effectivePaneCount) {
                scope.launch {
                    try {
                        // Staggered start, the stream's own headers and the DNS setting, live
                        // buffers sized for the pane count, and a watchdog that restarts a stalled
                        // pane; the pane shows the 'unavailable' text until its player is published.
                        startLivePane(
                            index, channel, model, context, effectivePaneCount, scope, recoveries,
                            createdPlayers, streams, failedPanes, dnsServerState, focusedPaneState,
                        )
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        // Cancellation from the disposer is rethrown so a torn-down pane is not
                        // recorded as failed.
                        throw e
                    } catch (_: Throwable) {
                        // Any other error only marks this pane; sibling panes keep loading.
                        failedPanes[index] = true
                    }
                }
            }
        }
        // Cancels the launches still waiting on their delay, then releases recoveries and players
        // and clears the maps, so no pane rebinds a released player.
        MultiViewDisposeEffect(job, recoveries, createdPlayers, streams, failedPanes, this)
    }

    // Only the focused pane plays audio; the others are muted and have their audio track disabled.
    LaunchedEffect(focusedPane, streams.size) {
        streams.forEach { (idx, player) ->
            val shouldPlay = idx == focusedPane
            try {
                player.volume = if (shouldPlay) 1f else 0f
                // Disabling the audio track type also keeps the muted panes from selecting and
                // decoding audio, which volume 0 alone would not do.
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, !shouldPlay).build()
            } catch (_: Throwable) {
            }
        }
    }

    val focusRequester = remember { FocusRequester() }
    // The root Box must hold focus for onPreviewKeyEvent to receive D-pad keys; a failed request
    // is ignored.
    LaunchedEffect(Unit) { try { focusRequester.requestFocus() } catch (_: Throwable) {} }

    // Key handling runs in a fixed order: the fullscreen view first, then the open menu, then the
    // center key, then focus movement, Menu and Back.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent { event ->
                val keyCode = event.nativeKeyEvent.keyCode
                val isKeyDown = event.type == KeyEventType.KeyDown

                // Fullscreen preview: Back or D-pad-left returns to the multi-view.
                if (fullscreenPane != null) {
                    // Other keys in fullscreen are not consumed, so they pass on unhandled.
                    if (isKeyDown && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                        fullscreenPane = null
                        // Raising the tick makes the hint show again for 3.5 s after returning to
                        // the grid.
                        hintTick += 1
                        return@onPreviewKeyEvent true
                    }
                    return@onPreviewKeyEvent false
                }

                val menuPaneVisible = contextMenu
                if (menuPaneVisible != null) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            if (isKeyDown) {
                                // Wraps through the three menu items: up from item 0 gives (0 - 1
                                // + 3) % 3 = 2.
                                contextMenuSelection = (contextMenuSelection - 1 + 3) % 3
                            }
                            return@onPreviewKeyEvent true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            if (isKeyDown) {
                                contextMenuSelection = (contextMenuSelection + 1) % 3
                            }
                            return@onPreviewKeyEvent true
                        }
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            // Repeats of the long press that opened the menu select nothing.
                            if (isKeyDown && event.nativeKeyEvent.repeatCount == 0) {
                                // These indices match the order of the labels drawn in the menu
                                // below.
                                when (contextMenuSelection) {
                                    0 -> {
                                        fullscreenPane = menuPaneVisible
                                        hintTick += 1
                                    }
                                    // Replace only passes the pane's channel to the caller; the
                                    // pane list itself is not changed here.
                                    1 -> activeChannels.getOrNull(menuPaneVisible)?.let(onReplace)
                                    else -> {
                                        // Lowering paneCount shortens activeChannels from its end
                                        // through take(): with 4 panes and paneCount 4, Remove
                                        // leaves panes 0 to 2.
                                        if (activeChannels.size > 1) {
                                            paneCount = (paneCount - 1).coerceIn(1, maxAvailable)
                                        }
                                    }
                                }
                                // The menu closes after any choice, including a Remove that did
                                // nothing.
                                contextMenu = null
                            }
                            return@onPreviewKeyEvent true
                        }
                        // Back or left only closes the menu; the key is consumed so it does not
                        // also leave the screen.
                        KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT -> {
                            if (isKeyDown) contextMenu = null
                            return@onPreviewKeyEvent true
                        }
                    }
                }

                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        // A short press opens the focused pane fullscreen, a long press opens its menu.
                        if (isKeyDown) {
                            // Holding the key sends one KeyDown with repeatCount 0 and then
                            // auto-repeat KeyDowns with repeatCount ≥ 1. The first repeat counts
                            // as the long press.
                            if (event.nativeKeyEvent.repeatCount == 0) {
                                centerKeyDown = true
                                longPressHandled = false
                            } else if (centerKeyDown && !longPressHandled) {
                                // Setting the flag makes later repeats and the KeyUp do nothing
                                // more.
                                longPressHandled = true
                                contextMenu = focusedPane
                                contextMenuSelection = 0
                            }
                        } else if (event.type == KeyEventType.KeyUp) {
                            // A KeyUp after a long press, or with no matching KeyDown seen here,
                            // does not open fullscreen.
                            if (centerKeyDown && !longPressHandled && focusedPane in activeChannels.indices) {
                                fullscreenPane = focusedPane
                                hintTick += 1
                            }
                            centerKeyDown = false
                            longPressHandled = false
                        }
                        // Both KeyDown and KeyUp of the center key are consumed, so no other
                        // handler sees half of a press.
                        return@onPreviewKeyEvent true
                    }
                }

                if (isKeyDown) {
                    // Panes are laid out two per row.
                    val target = when (keyCode) {
                        // Even indices form the left column. For example, left from pane 1 gives
                        // 0, while left from pane 0 gives -1, which matches no pane.
                        KeyEvent.KEYCODE_DPAD_LEFT -> if (focusedPane % 2 == 1) focusedPane - 1 else -1
                        KeyEvent.KEYCODE_DPAD_RIGHT -> if (focusedPane % 2 == 0) focusedPane + 1 else -1
                        // Up from pane 2 gives 0, and down from pane 1 gives 3, which is used only
                        // when four panes are shown.
                        KeyEvent.KEYCODE_DPAD_UP -> focusedPane - 2
                        KeyEvent.KEYCODE_DPAD_DOWN -> focusedPane + 2
                        else -> -1
                    }
                    // A target outside the shown panes leaves focus where it is and falls through
                    // to the Menu and Back checks.
                    if (target in activeChannels.indices) {
                        focusedPane = target
                        onPaneFocus(target)
                        return@onPreviewKeyEvent true
                    }
                    when (keyCode) {
                        KeyEvent.KEYCODE_MENU -> {
                            contextMenu = focusedPane
                            contextMenuSelection = 0
                            return@onPreviewKeyEvent true
                        }
                        KeyEvent.KEYCODE_BACK -> {
                            // Back only leaves the screen when no menu and no fullscreen pane is
                            // open, because those branches return earlier.
                            onExit()
                            return@onPreviewKeyEvent true
                        }
                    }
                }
                // Unhandled keys and all KeyUp events other than the center key's are not
                // consumed.
                false
            },
    ) {
        @Composable
        fun Pane(index: Int, modifier: Modifier) {
            // An index beyond the active channels draws nothing, which lets the grid call Pane for
            // slots it may not have.
            val channel = activeChannels.getOrNull(index) ?: return
            val isFocused = index == focusedPane
            Box(
                modifier = modifier.padding(2.dp)
                    .border(if (isFocused) 3.dp else 1.dp, if (isFocused) Color(0xFFE50914) else Color(0x33FFFFFF), RoundedCornerShape(8.dp))
                    .background(Color.Black, RoundedCornerShape(8.dp)),
            ) {
                val player = streams[index]
                // The cap check comes before the player lookup. A pane with no player yet and a
                // failed pane both fall to the 'unavailable' text.
                if (index >= effectivePaneCount) {
                    // Panes above the device cap show a guidance message instead of video.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(stringResource(R.string.multiview_too_many), color = Color.White.copy(alpha = 0.6f), textAlign = TextAlign.Center, modifier = Modifier.padding(8.dp))
                    }
                } else if (failedPanes[index] != true && player != null) {
                    // The factory runs once for each view. update rebinds the PlayerView when the
                    // map later holds a different player for this index, for example after a
                    // rebuild.
                    AndroidView(
                        factory = { ctx ->
                            val layoutInflater = LayoutInflater.from(ctx)
                            val v = layoutInflater.inflate(multiViewLayout, null, false) as PlayerView
                            v.useController = false
                            v.player = player
                            v.setShutterBackgroundColor(0xFF000000.toInt())
                            v.isFocusable = false; v.isFocusableInTouchMode = false
                            v
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = { pv ->
                            if (pv.player != player) {
                                pv.player = player
                            }
                        },
                    )
                } else {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            stringResource(R.string.multiview_unavailable),
                            color = Color.White.copy(alpha = 0.6f),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                // The channel name badge is drawn over the pane in every state, including the 'too
                // many' and 'unavailable' ones.
                Box(modifier = Modifier.align(Alignment.BottomStart).padding(8.dp).background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 4.dp)) {
                    Text(channel.name, color = Color.White, fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
        }

        val fullscreenIndex = fullscreenPane
        if (fullscreenIndex == null) {
            // Grid shapes match the D-pad math: one pane fills the screen, two sit side by side,
            // and three or four form a 2×2 grid. With no channels this falls to the grid branch,
            // where every Pane returns at once.
            when (activeChannels.size) {
                1 -> Pane(0, Modifier.fillMaxSize())
                2 -> Row(modifier = Modifier.fillMaxSize()) {
                    Pane(0, Modifier.weight(1f).fillMaxHeight())
                    Pane(1, Modifier.weight(1f).fillMaxHeight())
                }
                else -> Column(modifier = Modifier.fillMaxSize()) {
                    Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                        Pane(0, Modifier.weight(1f).fillMaxHeight())
                        Pane(1, Modifier.weight(1f).fillMaxHeight())
                    }
                    Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                        Pane(2, Modifier.weight(1f).fillMaxHeight())
                        if (activeChannels.size > 3) {
                            Pane(3, Modifier.weight(1f).fillMaxHeight())
                        } else {
                            // The spacer keeps pane 2 at half width when only three panes are
                            // shown.
                            Spacer(Modifier.weight(1f).fillMaxHeight())
                        }
                    }
                }
            }
        } else {
            // Fullscreen reuses the pane's own player in a new PlayerView. The pane comes from the
            // focused pane, so it is normally the one with audio enabled.
            val focusedPlayer = streams[fullscreenIndex]
            val focusedChannel = activeChannels.getOrNull(fullscreenIndex)
            Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                // Without a player, for example for a pane above the device cap, only the black
                // background and the hint are drawn.
                if (focusedPlayer != null) {
                    AndroidView(
                        factory = { ctx ->
                            val layoutInflater = LayoutInflater.from(ctx)
                            val v = layoutInflater.inflate(multiViewLayout, null, false) as PlayerView
                            v.useController = false
                            v.player = focusedPlayer
                            v.setShutterBackgroundColor(0xFF000000.toInt())
                            v.isFocusable = false; v.isFocusableInTouchMode = false
                            v
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = { pv ->
                            if (pv.player != focusedPlayer) {
                                pv.player = focusedPlayer
                            }
                        },
                    )
                }
                // Fullscreen hint with fade
                androidx.compose.animation.AnimatedVisibility(
                    visible = hintVisible,
                    enter = fadeIn(),
                    exit = fadeOut(),
                    modifier = Modifier.align(Alignment.TopStart)
                ) {
                    // A missing channel leaves only the separator and the hint text.
                    Text((focusedChannel?.name ?: "") + "   \u2022   " + stringResource(R.string.multiview_fs_hint), modifier = Modifier.padding(20.dp).background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(8.dp)).padding(horizontal = 12.dp, vertical = 8.dp), color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Hint fades in/out near top center while no pane menu is open.
        androidx.compose.animation.AnimatedVisibility(
            visible = hintVisible && contextMenu == null,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 12.dp)
        ) {
            // This hint uses the same hintVisible flag as the fullscreen hint, so both fade on the
            // same 3.5 s timer.
            Text(stringResource(R.string.multiview_hint_audio_sync), modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp), color = Color.White.copy(alpha = 0.9f))
        }

        // Show context menu when set. Keyboard/DPAD handled at root.
        val menuPane = contextMenu
        if (menuPane != null) {
            // The same size > 1 test guards Remove in the key handler, so a dimmed Remove can
            // still be selected but does nothing.
            val canRemove = activeChannels.size > 1
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
                Column(
                    modifier = Modifier.background(Color(0xFF141414), RoundedCornerShape(16.dp)).padding(24.dp),
                ) {
                    val ch = activeChannels.getOrNull(menuPane)
                    Text(
                        text = ch?.name ?: "",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(bottom = 14.dp),
                    )
                    // The label order must stay in step with the 0/1/2 cases of the menu's
                    // center-key handler.
                    listOf(
                        stringResource(R.string.multiview_fullscreen),
                        stringResource(R.string.multiview_replace),
                        stringResource(R.string.multiview_remove),
                    ).forEachIndexed { idx, label ->
                        val selected = idx == contextMenuSelection
                        // Only the text is dimmed; the selected background still shows on a
                        // disabled item.
                        val disabled = idx == 2 && !canRemove
                        val bg = if (selected) Color(0xFFE50914) else Color(0x18FFFFFF)
                        Box(
                            modifier = Modifier
                                .width(280.dp)
                                .padding(vertical = 3.dp)
                                .background(bg, RoundedCornerShape(10.dp))
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                        ) {
                            Text(
                                text = label,
                                color = if (disabled) Color.White.copy(alpha = 0.3f) else Color.White,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            )
                        }
                    }
                }
            }
        }
    }
}
