package com.jalranor.powtv_mobile.data.playback.engine

import android.os.SystemClock
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Recovery layer for a live pane. Wraps an ExoPlayer instance and restarts it after
 * errors, ended playback or stalls, using an exponential backoff, and reports the
 * pane state through [onStateChange].
 *
 * Lifecycle:
 *   val recovery = LivePaneRecovery(player, recoveryScope, jitterMs) { state -> ... }
 *   recovery.attach()
 *   // ...
 *   recovery.release()
 */
class LivePaneRecovery(
    private val player: ExoPlayer,
    private val scope: CoroutineScope,
    private val jitterMs: Long = 0L,
    private val connectionCapped: Boolean = false,
    private val onStateChange: (State) -> Unit,
) : Player.Listener {

    enum class State { PLAYING, RECOVERING, FAILED }

    private companion object {
        const val WATCHDOG_PERIOD_MS = 4_000L
        const val STALL_MS = 8_000L
        const val MAX_BACKOFF_MS = 10_000L
        /** Delay before retrying after a provider-limit rejection. */
        const val PROVIDER_LIMIT_RETRY_MS = 30_000L
        const val STABLE_MS = 30_000L
    }

    private var attempt = 0
    private var retryJob: Job? = null
    private var watchdogJob: Job? = null
    private var stallSinceMs = 0L
    private var lastPosition = Long.MIN_VALUE
    /** SystemClock.elapsedRealtime() when the pane last reached STATE_READY. */
    private var readySinceMs = 0L

    /** Registers the player listener and starts the stall watchdog. */
    fun attach() {
        player.addListener(this)
        watchdogJob = scope.launch {
            while (isActive) {
                delay(WATCHDOG_PERIOD_MS)
                checkStall()
            }
        }
    }

    fun release() {
        retryJob?.cancel()
        watchdogJob?.cancel()
        runCatching { player.removeListener(this) }
    }

    // ── Player.Listener ───────────────────────────────────────────────────────

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                // When connection-capped, reaching READY does not reset the backoff; checkStall
                // resets it only after STABLE_MS of good playback.
                if (!connectionCapped) attempt = 0
                stallSinceMs = 0L
                readySinceMs = SystemClock.elapsedRealtime()
                onStateChange(State.PLAYING)
            }
            Player.STATE_ENDED -> scheduleRestart()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val category = PlayerErrorClassifier.classify(error)
        when (category) {
            // Jump back to the live edge with no delay; no backoff attempt is consumed.
            PlaybackErrorCategory.LIVE_WINDOW -> restartNow()
            // Provider limit (and auth errors when connection-capped): report failure,
            // then retry once after a long fixed delay.
            PlaybackErrorCategory.PROVIDER_LIMIT,
            PlaybackErrorCategory.HTTP_AUTH.takeIf { connectionCapped } -> {
                onStateChange(State.FAILED)
                retryJob?.cancel()
                // This retry goes straight to restartNow, so the attempt counter is not
                // incremented.
                retryJob = scope.launch {
                    delay(jitterMs + PROVIDER_LIMIT_RETRY_MS)
                    restartNow()
                }
            }
            // Permanent: no point retrying.
            else -> if (category.isPermanent) {
                // Cancels any pending restart so the FAILED state is not overwritten by a later
                // RECOVERING.
                retryJob?.cancel()
                onStateChange(State.FAILED)
            } else {
                scheduleRestart()
            }
        }
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    private fun scheduleRestart() {
        onStateChange(State.RECOVERING)
        retryJob?.cancel()
        // Backoff before jitter is 1 s, 2 s, 4 s, 8 s, then capped at 10 s. The shift is clamped
        // at 4 so it never grows past 16 s before minOf.
        val delayMs = minOf(1000L shl attempt.coerceAtMost(4), MAX_BACKOFF_MS) + jitterMs
        attempt++
        retryJob = scope.launch {
            delay(delayMs)
            restartNow()
        }
    }

    @androidx.annotation.VisibleForTesting
    internal fun restartNow() {
        stallSinceMs = 0L
        // Zero means not ready since the restart, which blocks the stable-playback reset in
        // checkStall.
        readySinceMs = 0L
        // MIN_VALUE never equals a real position, so the first tick after a restart cannot count
        // as an unchanged position.
        lastPosition = Long.MIN_VALUE
        // Exceptions from the player calls are swallowed, so a failed restart never escapes the
        // retry coroutine.
        runCatching {
            if (connectionCapped) player.stop()
            player.seekToDefaultPosition()
            player.prepare()
            player.playWhenReady = true
        }
    }

    /**
     * Watchdog tick: schedules a restart when the player keeps buffering, or stays
     * ready at an unchanged position, for at least STALL_MS.
     */
    private fun checkStall() {
        // A restart is already pending, so another stall restart would replace it and bump the
        // attempt counter twice.
        if (retryJob?.isActive == true) return
        val nowMs = SystemClock.elapsedRealtime()
        val position = player.currentPosition
        // A paused player (playWhenReady false) never counts as stalled, even when its position
        // does not move.
        val stalled = player.playWhenReady &&
            (player.playbackState == Player.STATE_BUFFERING ||
                (player.playbackState == Player.STATE_READY && position == lastPosition))
        lastPosition = position

        if (!stalled) {
            stallSinceMs = 0L
            // When connection-capped, the backoff attempt counter is only reset after
            // STABLE_MS of good playback.
            if (connectionCapped && attempt > 0 &&
                readySinceMs != 0L && nowMs - readySinceMs >= STABLE_MS
            ) {
                attempt = 0
            }
            return
        }

        when {
            // The first stalled tick only marks the start. With a 4 s period, the restart fires on
            // the third consecutive stalled tick, 8 s after that mark.
            stallSinceMs == 0L -> stallSinceMs = nowMs
            nowMs - stallSinceMs >= STALL_MS -> {
                stallSinceMs = 0L
                scheduleRestart()
            }
        }
    }
}
