package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.cast.CastPlayer
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.navigation.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Coroutine the player screen runs to save playback progress and to drive the
 * "next episode" countdown overlay. Polls every second.
 *
 * Progress save rules:
 *  - If current position is within 10s of the end → save as (duration,duration).
 *  - Otherwise save the real position, with a negative duration saved as 0.
 *  - Only saves when position and duration are both positive, the item is live,
 *    or the duration is unknown.
 *
 * Next-episode auto-play rules:
 *  - Only armed when the player has a known duration and a [nextEpisode] is queued.
 *  - With < 6s remaining the overlay appears; with < 0.5s it auto-navigates.
 */
internal suspend fun CoroutineScope.playerScreenNextEpisodeCountdown(
    navController: NavController,
    seriesId: String?,
    viewModel: PlayerViewModel,
    localId: Int?,
    episodeId: Int?,
    isCasting: MutableState<Boolean>,
    castPlayer: MutableState<CastPlayer?>,
    currentExoPlayer: State<ExoPlayer>,
    nextEpisode: State<PlaylistItem?>,
    showNextOverlay: MutableState<Boolean>,
    countdownSeconds: MutableState<Int>
) {
    // Polls once per second, so progress is saved and the countdown is refreshed at most once per
    // second. The loop runs until this scope is cancelled.
    while (isActive) {
        delay(1000)
        val player = if (isCasting.value && castPlayer.value != null) castPlayer.value!! else currentExoPlayer.value
        val position = player.currentPosition
        val duration = player.duration

        // Live streams and unknown durations still count as playing
        val isLive = player.isCurrentMediaItemLive

        // Live items and unknown durations pass even with a zero position. For them, timeLeft is
        // not used, because the overlay branch requires duration > 0.
        if ((duration > 0 && position > 0) || isLive || duration == C.TIME_UNSET) {
            val timeLeft = duration - position

            // Show next episode overlay if we have a next episode and < 6s left
            if (duration > 0 && nextEpisode.value != null && timeLeft < 6000L) {
                // The first tick shows 5 without computing it. Later ticks derive it, e.g. 3400 ms
                // left → 3.
                if (!showNextOverlay.value) {
                    showNextOverlay.value = true
                    countdownSeconds.value = 5
                } else {
                    // Update countdown display
                    countdownSeconds.value = (timeLeft / 1000).toInt().coerceAtLeast(0)
                }

                // Auto-navigate when ~0 time left
                if (timeLeft < 500L) {
                    // Reads the queued item again so a null value skips navigation. The route
                    // carries the stream URL URL-encoded, since it is placed inside a navigation
                    // route.
                    nextEpisode.value?.let { next ->
                        val nextEncodedUrl = URLEncoder.encode(next.streamUrl, StandardCharsets.UTF_8.toString())
                        navController.navigate(
                            Screen.Player.createRoute(
                                nextEncodedUrl,
                                null,
                                seriesId,
                                next.id?.toIntOrNull()
                            )
                        ) {
                            // Removes the current player entry, so the back stack never holds two
                            // player screens.
                            popUpTo(Screen.Player.route) { inclusive = true }
                        }
                    }
                }
            } else {
                // Hide overlay otherwise
                showNextOverlay.value = false
            }

            // Counts as watched in the last 10 s. For example, duration 1,200,000 and position
            // 1,191,000 save position 1,200,000.
            val isFinished = duration > 0 && position >= (duration - 10000)
            val savePosition = if (isFinished) duration else position
            // Unknown duration (C.TIME_UNSET is negative) is stored as 0.
            val saveDuration = if (duration < 0L) 0L else duration

            // Called on every qualifying tick, so the viewModel receives about one save per
            // second.
            viewModel.saveProgress(
                localId,
                savePosition,
                saveDuration,
                seriesId,
                episodeId
            )
        }
    }
}
