/*
 * Builds and starts one live player for a pane, tuned by how many panes share the screen. Starts
 * are staggered by index. The player is wrapped in a LivePaneRecovery, whose FAILED state is
 * mirrored into paneErrors for that index. The player and its recovery are then added to the
 * caller's lists and maps.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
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

/** Creates, prepares, wires recovery for, and tracks one pane's live [ExoPlayer]. */
internal suspend fun startLivePane(
    index: Int,
    ch: PlaylistItem,
    viewModel: GlobalPlayerViewModel,
    context: Context,
    total: Int,
    scope: CoroutineScope,
    recoveries: MutableList<LivePaneRecovery>,
    created: MutableList<ExoPlayer>,
    players: SnapshotStateMap<Int, ExoPlayer>,
    paneErrors: SnapshotStateMap<Int, Boolean>,
    dnsServer: State<String>,
    focusedPane: MutableState<Int>,
) {
    // Each pane waits 600 ms per index, so pane 3 starts after 1.8 s; the same offset is passed to
    // the recovery as jitter.
    delay(index * 600L)
    val parsed = StreamUrlParser.parse(ch.streamUrl)
    // The stream's parsed headers and the DNS server value read at this moment go into the data
    // source.
    val dsf = viewModel.getDataSourceFactory(context, parsed.headers, dnsServer.value)
    val bufferPolicy = PlaybackBufferPolicies.forLiveMultiview(total >= 3)
    // Buffer durations come from the policy, and prioritizing time over size lets those durations
    // win over byte-size limits.
    val loadControl = DefaultLoadControl.Builder()
        .setBufferDurationsMs(
            bufferPolicy.minBufferMs,
            bufferPolicy.maxBufferMs,
            bufferPolicy.bufferForPlaybackMs,
            bufferPolicy.bufferForPlaybackAfterRebufferMs,
        )
        .setPrioritizeTimeOverSizeThresholds(true)
        .build()
    val renderersFactory = DefaultRenderersFactory(context)
        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        .setEnableDecoderFallback(true)
    // Three or more panes cap video at 1024x576, fewer at 1280x720, and audio is capped at two
    // channels to limit decode load across simultaneous players.
    val maxW = if (total >= 3) 1024 else 1280
    val maxH = if (total >= 3) 576 else 720
    val trackSelector = DefaultTrackSelector(context).apply {
        setParameters(buildUponParameters().setMaxVideoSize(maxW, maxH).setMaxAudioChannelCount(2))
    }
    val mediaSourceFactory = DefaultMediaSourceFactory(dsf)
        .setLoadErrorHandlingPolicy(ClassifierLoadErrorPolicy(isLive = true))
    val player = ExoPlayer.Builder(context)
        .setMediaSourceFactory(mediaSourceFactory)
        .setRenderersFactory(renderersFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControl)
        .build()
        .apply {
            // Focus is read once here: only the focused pane plays sound, and the others are muted
            // with their audio track type disabled.
            val isFocused = index == focusedPane.value
            volume = if (isFocused) 1f else 0f
            trackSelectionParameters = trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, !isFocused)
                .build()
            setMediaItem(MediaItem.Builder().setUri(parsed.url).build())
            prepare()
            playWhenReady = true
        }
    val recovery = LivePaneRecovery(
        player = player,
        scope = scope,
        jitterMs = index * 600L,
        onStateChange = { state ->
            paneErrors[index] = state == LivePaneRecovery.State.FAILED
        },
    )
    recovery.attach()
    // The recovery and player are handed to the caller's lists, and the snapshot map makes the
    // player observable to composition under its pane index.
    recoveries += recovery
    created += player
    players[index] = player
    paneErrors[index] = false
}
