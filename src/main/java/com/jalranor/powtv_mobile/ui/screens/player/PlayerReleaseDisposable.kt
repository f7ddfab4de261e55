/*
 * On disposal restores free screen orientation, saves watch progress from the active player, then
 * releases the players. The cast player counts as active only while casting is flagged and one
 * exists; otherwise the ExoPlayer currently in state is read. Progress is read before release, and
 * each step sits in its own runCatching so a failed save never blocks release.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.cast.CastPlayer
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PlayerState

internal class PlayerReleaseDisposable(
    private val activity: Activity?,
    private val scope: DisposableEffectScope,
    private val viewModel: GlobalPlayerViewModel,
    private val isCasting: MutableState<Boolean>,
    private val castPlayer: MutableState<CastPlayer?>,
    private val currentExoPlayer: State<ExoPlayer>,
    private val playerState: State<PlayerState>,
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        runCatching {
            val playingPlayer: Player = if (isCasting.value && castPlayer.value != null) {
                castPlayer.value!!
            } else {
                currentExoPlayer.value
            }
            val currentPos = playingPlayer.currentPosition
            val dur = playingPlayer.duration
            // The state's live flag wins; when it is null, content counts as live if the player
            // says so or the duration is unset.
            val isLive = playerState.value.isLiveContent
                ?: (playingPlayer.isCurrentMediaItemLive || dur == C.TIME_UNSET)
            // E.g. a duration of 3,600,000 ms at position 3,595,000 ms saves 3,600,000; a VOD at
            // position 0 saves nothing.
            if ((dur > 0 && currentPos > 0) || isLive) {
                viewModel.saveProgress(
                    localId = playerState.value.localId,
                    // Within the last 10 seconds counts as fully watched
                    positionMs = if (dur > 0 && currentPos >= dur - 10000) dur else currentPos,
                    durationMs = if (dur < 0) 0 else dur,
                    seriesId = playerState.value.seriesId,
                    episodeId = playerState.value.episodeId
                )
            }
        }
        // Releases the ExoPlayer passed to the constructor, which may differ from the one
        // currentExoPlayer holds.
        runCatching { exoPlayer.release() }
        runCatching { castPlayer.value?.release() }
    }
}
