/*
 * Builds, starts and registers one ExoPlayer for one multiview pane after a delay based on its
 * index. Buffering, video-size and load-error settings depend on the total pane count. Only the
 * focused pane gets sound. Each player is wrapped in a LivePaneRecovery whose state sets the
 * pane's entry in paneErrors. The recovery, the player and the index mapping go into the shared
 * collections that LivePaneTeardownDisposable later releases and clears.
 */
package com.jalranor.powtv_mobile.ui.screens.multiview

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.playback.engine.ClassifierLoadErrorPolicy
import com.jalranor.powtv_mobile.data.playback.engine.LivePaneRecovery
import com.jalranor.powtv_mobile.data.playback.engine.PlaybackBufferPolicies
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.util.StreamUrlParser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Example: pane 2 waits 1200 ms before building, and its recovery gets the same 1200 ms.
 */
internal suspend fun startLivePane(
    index: Int,
    ch: PlaylistItem,
    viewModel: GlobalPlayerViewModel,
    context: Context,
    total: Int,
    scope: CoroutineScope,
    recoveries: MutableList<LivePaneRecovery>,
    created: MutableList<ExoPlayer>,
    players: MutableMap<Int, ExoPlayer>,
    paneErrors: MutableMap<Int, Boolean>,
    dnsServer: State<String>,
    focusedPane: MutableState<Int>
) {
    // Stagger pane start-up by index.
    delay(index * 600L)
    val parsed = StreamUrlParser.parse(ch.streamUrl)
    val dataSourceFactory = viewModel.getDataSourceFactory(context, parsed.headers, dnsServer.value)
    // Passes true for three or more panes, so a two-pane grid and a four-pane grid get different
    // buffer policies.
    val policy = PlaybackBufferPolicies.forLiveMultiview(total >= 3)
    val loadControl = DefaultLoadControl.Builder()
        .setBufferDurationsMs(
            policy.minBufferMs,
            policy.maxBufferMs,
            policy.bufferForPlaybackMs,
            policy.bufferForPlaybackAfterRebufferMs
        )
        .setPrioritizeTimeOverSizeThresholds(true)
        .build()
    val renderersFactory = DefaultRenderersFactory(context)
        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        .setEnableDecoderFallback(true)
    // Cap video size by the number of panes
    val maxHeight = if (total >= 4) 480 else if (total >= 3) 576 else 720
    val maxWidth = if (total >= 4) 854 else if (total >= 3) 1024 else 1280
    val selector = DefaultTrackSelector(context)
    selector.setParameters(
        selector.buildUponParameters()
            .setMaxVideoSize(maxWidth, maxHeight)
            .setMaxAudioChannelCount(2)
    )
    val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
        .setLoadErrorHandlingPolicy(ClassifierLoadErrorPolicy(true))
    val player = ExoPlayer.Builder(context)
        .setMediaSourceFactory(mediaSourceFactory)
        .setRenderersFactory(renderersFactory)
        .setTrackSelector(selector)
        .setLoadControl(loadControl)
        .build()

    // Focus is read once here: the matching pane plays at full volume, and every other pane is
    // muted with its audio tracks disabled.
    val gridIsPrimary = index == focusedPane.value
    player.volume = if (gridIsPrimary) 1f else 0f
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, !gridIsPrimary)
        .build()
    player.setMediaItem(MediaItem.Builder().setUri(parsed.url).build())
    player.prepare()
    player.playWhenReady = true
    // The callback stores true in paneErrors only for FAILED; any other state resets it to false.
    val recovery = LivePaneRecovery(
        player,
        scope,
        index * 600L,
        true
    ) { state ->
        paneErrors[index] = state == LivePaneRecovery.State.FAILED
    }
    recovery.attach()
    // The player is registered only after it is built and prepared, and its error flag starts
    // false.
    recoveries.add(recovery)
    created.add(player)
    players[index] = player
    paneErrors[index] = false
}
