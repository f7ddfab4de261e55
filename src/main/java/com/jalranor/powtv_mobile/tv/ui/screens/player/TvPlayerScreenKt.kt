package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.app.ActivityManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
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
import androidx.media3.ui.PlayerView
import com.jalranor.powtv_mobile.data.playback.engine.AudioOnlyFfmpegRenderersFactory
import com.jalranor.powtv_mobile.data.playback.engine.ClassifierLoadErrorPolicy
import com.jalranor.powtv_mobile.data.playback.engine.PlaybackBufferPolicies
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import java.util.Locale

private fun tvPlayerScreenLambda4(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda5(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda7(mutableState: MutableState<Int>): Int {
    return mutableState.value
}

private fun setTvPlayerScreenLambda8(mutableState: MutableState<Int>, value: Int) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda18(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda19(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda21(mutableState: MutableState<PlaybackException?>): PlaybackException? {
    return mutableState.value
}

private fun tvPlayerScreenLambda24(mutableState: MutableState<Int>): Int {
    return mutableState.value
}

private fun setTvPlayerScreenLambda25(mutableState: MutableState<Int>, value: Int) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda27(mutableState: MutableState<Int>): Int {
    return mutableState.value
}

private fun setTvPlayerScreenLambda28(mutableState: MutableState<Int>, value: Int) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda30(mutableState: MutableState<Int>): Int {
    return mutableState.value
}

private fun setTvPlayerScreenLambda31(mutableState: MutableState<Int>, value: Int) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda33(mutableState: MutableState<Long>): Long {
    return mutableState.value
}

private fun setTvPlayerScreenLambda34(mutableState: MutableState<Long>, value: Long) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda36(mutableState: MutableState<PlayerView?>): PlayerView? {
    return mutableState.value
}

private fun tvPlayerScreenLambda41(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda42(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda44(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda45(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda47(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda48(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda50(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda51(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda53(mutableState: MutableState<Long>): Long {
    return mutableState.value
}

private fun setTvPlayerScreenLambda54(mutableState: MutableState<Long>, value: Long) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda56(mutableState: MutableState<Long>): Long {
    return mutableState.value
}

private fun setTvPlayerScreenLambda57(mutableState: MutableState<Long>, value: Long) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda61(mutableState: MutableState<String?>): String? {
    return mutableState.value
}

private fun tvPlayerScreenLambda65(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda66(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda68(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda69(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda71(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda72(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda75(mutableState: MutableState<Int>): Int {
    return mutableState.value
}

private fun setTvPlayerScreenLambda76(mutableState: MutableState<Int>, value: Int) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda80(mutableState: MutableState<String?>): String? {
    return mutableState.value
}

private fun tvPlayerScreenLambda90(mutableState: MutableState<ExoPlayer?>): ExoPlayer? {
    return mutableState.value
}

/**
 * Builds a player from the current settings and memory state, and installs it in exoPlayerRef. The
 * player is released when the effect is disposed.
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
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    // Bytes to MiB; for example, availMem of 2,147,483,648 gives 2048.0.
    val availableMemoryMb = memoryInfo.availMem / (1024.0 * 1024.0)
    val totalMemoryMb = memoryInfo.totalMem / (1024.0 * 1024.0)
    // The device counts as low memory if the system flags it or total RAM is under 1500 MB.
    val isLowMemory = activityManager.isLowRamDevice || totalMemoryMb < 1500

    // Target buffer size in bytes.
    val qualityBufferBytes = tvPlayerScreenLambda15(bufferSizeMb) * 1024 * 1024

    val loadControl = if (isLive) {
        // Live: durations from PlaybackBufferPolicies; target 20 MB on
        // low-memory devices, 64 MB otherwise.
        val livePolicy = PlaybackBufferPolicies.forLive(isLowMemory)
        // Long math, then narrowed. 64 MiB is 67,108,864 bytes, which fits in an Int.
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
        when {
            // Order matters: the two low-memory checks come before the 100 and 200 settings, so
            // with less than 600 MB available those settings are ignored and the buffer stays at
            // 2.5 to 5 seconds.
            availableMemoryMb < 300 -> { minBuffer = 2500; maxBuffer = 5000 }
            availableMemoryMb < 600 -> { minBuffer = 2500; maxBuffer = 5000 }
            // Setting 100 buffers 30 to 100 seconds, and 200 buffers 60 to 200 seconds.
            tvPlayerScreenLambda15(bufferSizeMb) == 100 -> { minBuffer = 30000; maxBuffer = 100000 }
            tvPlayerScreenLambda15(bufferSizeMb) == 200 -> { minBuffer = 60000; maxBuffer = 200000 }
            // Reached only when the setting is neither 100 nor 200, so between 600 and 1200 MB
            // available gives 5 to 10 seconds.
            availableMemoryMb < 1200 -> { minBuffer = 5000; maxBuffer = 10000 }
            else -> { minBuffer = 10000; maxBuffer = 20000 }
        }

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
    renderersFactory.setExtensionRendererMode(
        if (tvPlayerScreenLambda14(enableExtensionAudio)) {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        } else {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
        },
    )

    // Enable fallback to backup decoders when primary decoder fails.
    renderersFactory.setEnableDecoderFallback(true)

    // Optionally re-order the default decoder list.
    if (tvPlayerScreenLambda68(forceFfmpegAudio)) {
        // Runs only when forceFfmpegAudio is set. Otherwise the factory keeps its default selector
        // order.
        renderersFactory.setMediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
            MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
                .sortedWith(decoderInfoComparator())
        }
    }

    // Prefer French audio for a French app or system locale, English otherwise.
    val applicationLocales = AppCompatDelegate.getApplicationLocales()
    var appLanguage: String? = null
    // With no app-level locale, the system default language decides.
    if (!applicationLocales.isEmpty()) {
        appLanguage = applicationLocales.get(0)?.language
    }
    // Three-letter codes cover tracks tagged with ISO 639-2 instead of two-letter codes.
    val preferredAudio = if ((appLanguage ?: Locale.getDefault().language).equals("fr", ignoreCase = true)) {
        arrayOf("fr", "fra", "fre")
    } else {
        arrayOf("en", "eng")
    }

    val trackSelector = DefaultTrackSelector(context).apply {
        setParameters(
            buildUponParameters()
                .setForceLowestBitrate(false)
                .setAllowVideoNonSeamlessAdaptiveness(true)
                .setMaxAudioChannelCount(if (tvPlayerScreenLambda14(enableExtensionAudio)) 2 else 8)
                .setPreferredAudioLanguages(*preferredAudio)
        )
    }

    // TS: allow non-IDR keyframes and ignore splice info streams.
    val tsExtractorFlags = DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES or
        DefaultTsPayloadReaderFactory.FLAG_IGNORE_SPLICE_INFO_STREAM

    val defaultExtractorsFactory = DefaultExtractorsFactory()
        .setTsExtractorFlags(tsExtractorFlags)
        .setTsExtractorTimestampSearchBytes(TS_EXTRACTOR_TIMESTAMP_SEARCH_BYTES)
        // Constant bitrate seeking
        .setConstantBitrateSeekingEnabled(true)

    val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, defaultExtractorsFactory)
        .setLoadErrorHandlingPolicy(loadErrorPolicy)
        // DRM license requests go through the same data source factory.
        .setDrmSessionManagerProvider(
            DefaultDrmSessionManagerProvider().apply {
                // Wraps the supplied factory so license requests share its configuration.
                setDrmHttpDataSourceFactory(DefaultDataSource.Factory(context, dataSourceFactory))
            }
        )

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
    // The player requests audio focus itself and reacts when focus is lost.
    player.setAudioAttributes(audioAttributes, /* handleAudioFocus= */ true)

    player.addAnalyticsListener(newPlayerAnalyticsListener(debugState))

    // Swap in the new player and release the previous one.
    val previousPlayer = tvPlayerScreenLambda90(exoPlayerRef)
    // The reference points at the new player before the old one is stopped and released, so
    // readers of the reference never get the player being torn down.
    tvPlayerScreenLambda91(exoPlayerRef, player)
    // Stopped and emptied before release, so it cannot keep playing after the swap.
    previousPlayer?.apply {
        stop()
        clearMediaItems()
        release()
    }

    return scope.onDispose {
        player.release()
        // The reference is cleared only if it still holds this player, so a newer player already
        // swapped in is never cleared.
        if (tvPlayerScreenLambda90(exoPlayerRef) === player) {
            tvPlayerScreenLambda91(exoPlayerRef, null)
        }
    }
}

/**
 * Ties pausing to two lifecycles and detaches both observers on disposal.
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
            // Stopping the lifecycle owner pauses only VOD, so live keeps playing unless the
            // activity itself stops.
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
            // Activity stop pauses both live and VOD.
            player.playWhenReady = false
            player.pause()
        }
    }

    lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    // With no activity, only the owner observer applies, and live is never paused on stop.
    activity?.lifecycle?.addObserver(activityObserver)

    // Removing the observers on disposal keeps them from driving a player this effect no longer
    // owns.
    return scope.onDispose {
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        activity?.lifecycle?.removeObserver(activityObserver)
    }
}

private fun tvPlayerScreenLambda118(mutableState: MutableState<Int>): Int {
    return mutableState.value
}

private fun setTvPlayerScreenLambda119(mutableState: MutableState<Int>, value: Int) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda121(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda122(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda124(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda125(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda128(mutableState: MutableState<Int>): Int {
    return mutableState.value
}

private fun setTvPlayerScreenLambda129(mutableState: MutableState<Int>, value: Int) {
    mutableState.value = value
}

/**
 * Attaches one listener built from the given state, and removes it on disposal so repeated effects
 * never stack listeners.
 */
private fun tvPlayerScreenLambda132Lambda131(
    exoPlayer: ExoPlayer,
    globalPlayerViewModel: GlobalPlayerViewModel?,
    serverMode: Boolean,
    channelId: Int?,
    mrlLabel: String?,
    position: Int?,
    upNext: (Any) -> Unit,
    onUserLeaveHint: () -> Unit,
    showDemoBanner: MutableState<Boolean>,
    playerError: MutableState<PlaybackException?>,
    playerRenditionHeight: MutableState<Int>,
    debugGroups: MutableState<Long>,
    settings: State<Boolean>,
    screenOn: MutableState<Boolean>,
    resume: MutableState<Boolean>,
    youbora: MutableState<String?>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val playerListener = playerListener(
        globalPlayerViewModel,
        serverMode,
        channelId,
        exoPlayer,
        mrlLabel,
        position,
        upNext,
        onUserLeaveHint,
        showDemoBanner,
        playerError,
        playerRenditionHeight,
        debugGroups,
        settings,
        screenOn,
        resume,
        youbora,
    )

    // Added once per effect run. The matching removal below keeps the count at one.
    exoPlayer.addListener(playerListener)

    return scope.onDispose {
        exoPlayer.removeListener(playerListener)
    }
}

/**
 * Exposes playback progress to the view model for the life of this effect.
 */
private fun tvPlayerScreenLambda138Lambda137(
    globalPlayerViewModel: GlobalPlayerViewModel,
    exoPlayer: ExoPlayer,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // Let the view model read (position, duration) once the duration is known.
    globalPlayerViewModel.setProgressProvider {
        val duration = exoPlayer.duration
        // While the duration is unknown, it is negative, so the view model gets null instead of a
        // bogus pair.
        if (duration > 0L) {
            exoPlayer.currentPosition to duration
        } else {
            null
        }
    }

    return scope.onDispose {
        // Clearing the provider stops the view model from reading this player after disposal.
        globalPlayerViewModel.setProgressProvider(null)
    }
}

private fun tvPlayerScreenLambda144(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda145(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda147(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private fun setTvPlayerScreenLambda148(mutableState: MutableState<Boolean>, value: Boolean) {
    mutableState.value = value
}

private fun tvPlayerScreenLambda150(mutableState: MutableState<Pair<String, ImageVector>?>): Pair<String, ImageVector>? {
    return mutableState.value
}

private fun tvPlayerScreenLambda157(mutableState: MutableState<Boolean>): Boolean {
    return mutableState.value
}

private const val TS_EXTRACTOR_TIMESTAMP_SEARCH_BYTES = 353440
