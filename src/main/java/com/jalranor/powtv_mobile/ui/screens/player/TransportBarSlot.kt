/*
 * Connects a transport bar UI to a media Player and a set of shared Compose states. invoke reads
 * the current state values and passes them to GlassTransportBar along with callbacks, and each
 * callback runs a companion function. Each of these functions changes the Player or the states and
 * then stores the current wall-clock time in lastInteraction. Scrubbing takes two steps:
 * onScrubStart only moves the on-screen position, and onScrubEnd does the real seek and clears
 * isScrubbing.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

internal class TransportBarSlot(
    private val transportPlayer: Player,
    private val isPlayingState: MutableState<Boolean>,
    private val isLiveStream: MutableState<Boolean>,
    private val positionMs: MutableState<Long>,
    private val durationMs: MutableState<Long>,
    private val bufferedMs: MutableState<Long>,
    private val isScrubbing: MutableState<Boolean>,
    private val scrubFraction: MutableFloatState,
    private val lastInteraction: MutableState<Long>,
    private val showSubtitleDialog: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(animatedVisibility: AnimatedVisibilityScope) {
        GlassTransportBar(
            isPlayingState.value,
            isLiveStream.value,
            positionMs.value,
            durationMs.value,
            bufferedMs.value,
            isScrubbing.value,
            scrubFraction.floatValue,
            { togglePlayPause(transportPlayer, lastInteraction) },
            { seekBackward(transportPlayer, positionMs, lastInteraction) },
            { seekForward(transportPlayer, positionMs, lastInteraction) },
            { f: Float ->
                onScrubStart(isScrubbing, scrubFraction, durationMs, positionMs, lastInteraction, f) },
            { f: Float ->
                onScrubEnd(transportPlayer, durationMs, isScrubbing, lastInteraction, f) },
            { showSubtitles(showSubtitleDialog, lastInteraction) },
        )
    }

    companion object {

        fun onScrubStart(
            isScrubbing: MutableState<Boolean>,
            scrubFraction: MutableFloatState,
            durationMs: MutableState<Long>,
            positionMs: MutableState<Long>,
            lastInteraction: MutableState<Long>,
            f: Float,
        ) {
            isScrubbing.value = true
            scrubFraction.floatValue = f
            // This only previews the position and does not touch the player. For example, f 0.25
            // with a duration of 120000 ms shows 30000 ms.
            positionMs.value = (f * durationMs.value).toLong()
            lastInteraction.value = System.currentTimeMillis()
        }

        fun onScrubEnd(
            player: Player,
            durationMs: MutableState<Long>,
            isScrubbing: MutableState<Boolean>,
            lastInteraction: MutableState<Long>,
            f: Float,
        ) {
            // A duration that is zero or negative, meaning it is not yet known, skips the seek,
            // but the scrub still ends and isScrubbing is cleared.
            if (durationMs.value > 0L) {
                player.seekTo((f * durationMs.value).toLong())
            }
            isScrubbing.value = false
            lastInteraction.value = System.currentTimeMillis()
        }

        fun seekBackward(
            player: Player,
            positionMs: MutableState<Long>,
            lastInteraction: MutableState<Long>,
        ) {
            // At 4000 ms the target is -6000, so the clamp below seeks to 0.
            val l = player.getCurrentPosition() - 10000
            player.seekTo(if (l < 0L) 0L else l)
            // The position is read back from the player after the seek, so the UI shows where the
            // player actually is and not the target that was computed.
            positionMs.value = player.getCurrentPosition()
            lastInteraction.value = System.currentTimeMillis()
        }

        fun seekForward(
            player: Player,
            positionMs: MutableState<Long>,
            lastInteraction: MutableState<Long>,
        ) {
            val duration = player.getDuration()
            val l = player.getCurrentPosition() + 10000
            // Only clamp to the end when the duration is known.
            player.seekTo(if (duration > 0L) (if (l <= duration) l else duration) else l)
            positionMs.value = player.getCurrentPosition()
            lastInteraction.value = System.currentTimeMillis()
        }

        fun togglePlayPause(
            player: Player,
            lastInteraction: MutableState<Long>,
        ) {
            // isPlaying is false while paused, buffering or ended, so any of those states leads to
            // the play branch.
            if (player.isPlaying()) {
                player.pause()
            } else {
                // Restart from the beginning once playback has ended.
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0L)
                }
                player.play()
            }
            lastInteraction.value = System.currentTimeMillis()
        }

        fun showSubtitles(
            showSubtitleDialog: MutableState<Boolean>,
            lastInteraction: MutableState<Long>,
        ) {
            // This only opens the dialog by setting the flag; nothing in this file sets it back to
            // false.
            showSubtitleDialog.value = true
            lastInteraction.value = System.currentTimeMillis()
        }
    }
}
