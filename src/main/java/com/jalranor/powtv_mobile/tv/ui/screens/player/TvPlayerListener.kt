/*
 * Turns ExoPlayer events into Compose state and view-model calls for TV playback. Reaching READY
 * resets the retry count, the reconnecting flag and the error. A live stream that ends re-syncs to
 * the live edge, while a VOD item that ends saves full progress and then plays the next episode or
 * goes back. Errors escalate step by step: a live-window re-seek, then a surface flip, then forced
 * software video for decoder faults, then a retry budget. The listener sets isReconnecting and
 * reconnectMax but never increments autoRetryCount itself.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.playback.engine.LiveRetryBudget
import com.jalranor.powtv_mobile.data.playback.engine.PlaybackErrorCategory
import com.jalranor.powtv_mobile.data.playback.engine.PlayerErrorClassifier
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

class TvPlayerListener(
    private val viewModel: GlobalPlayerViewModel,
    private val isLive: Boolean,
    private val localId: Int?,
    private val player: ExoPlayer,
    private val seriesId: String?,
    private val episodeId: Int?,
    private val onPlayNext: ((PlaylistItem) -> Unit)?,
    private val onBack: (() -> Unit)?,
    private val playbackState: MutableState<Int>,
    private val autoRetryCount: MutableState<Int>,
    private val isReconnecting: MutableState<Boolean>,
    private val error: MutableState<PlaybackException?>,
    private val nextEpisode: State<PlaylistItem?>,
    private val surfaceFlip: MutableState<Boolean>,
    private val forceSoftwareVideo: MutableState<Boolean>,
    private val reconnectMax: MutableState<Int>
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        viewModel.onPlayingChanged(playing)
    }

    override fun onPlaybackStateChanged(state: Int) {
        // The state is mirrored first, so observers see ENDED before any navigation below happens.
        playbackState.value = state
        if (state == Player.STATE_ENDED) viewModel.onPlaybackEnded()
        when (state) {
            Player.STATE_READY -> {
                // Reaching READY means playback has recovered, so the retry counter and the error
                // are reset here.
                autoRetryCount.value = 0
                isReconnecting.value = false
                error.value = null
            }

            Player.STATE_ENDED -> {
                if (isLive) {
                    // En direct, ENDED n'est pas une fin d'épisode : on se
                    // resynchronise sur le direct.
                    runCatching {
                        player.seekToDefaultPosition()
                        player.prepare()
                        player.play()
                    }
                } else {
                    // Passing the duration as both the position and the total records the item as
                    // fully watched.
                    viewModel.saveProgress(
                        localId,
                        player.duration,
                        player.duration,
                        seriesId,
                        episodeId
                    )
                    // The next episode plays only when both the item and the handler exist.
                    // Otherwise the listener goes back, or does nothing if onBack is null.
                    if (nextEpisode.value != null && onPlayNext != null) {
                        onPlayNext.invoke(nextEpisode.value!!)
                    } else {
                        onBack?.invoke()
                    }
                }
            }
        }
    }

    override fun onPlayerError(e: PlaybackException) {
        val category = PlayerErrorClassifier.classify(e)
        // Écart par rapport à la fenêtre du direct : re-seek silencieux sur
        // le direct, sans compter de retry.
        val behindLiveWindow =
            category == PlaybackErrorCategory.LIVE_WINDOW
        if (behindLiveWindow) {
            Log.w("PlayerAudit", "BehindLiveWindow — reseek direct…")
            player.seekToDefaultPosition()
            player.prepare()
            player.play()
            return
        }

        // Décodeur en échec : d'abord bascule de surface + re-prepare, puis
        // repli sur le décodeur vidéo logiciel.
        if (category == PlaybackErrorCategory.DECODER ||
            category == PlaybackErrorCategory.FORMAT_UNSUPPORTED
        ) {
            // This listener never resets either flag, so each fallback fires at most once until
            // something else clears it. Once both flags are set, decoder errors fall through to
            // the retry budget.
            if (!surfaceFlip.value) {
                Log.w(
                    "PlayerAudit",
                    "Décodeur en échec (${e.errorCodeName}) — bascule de surface + re-prepare"
                )
                surfaceFlip.value = true
                runCatching { player.prepare(); player.play() }
                return
            }
            if (!forceSoftwareVideo.value) {
                Log.w(
                    "PlayerAudit",
                    "Décodeur toujours en échec — repli décodeur vidéo logiciel"
                )
                // No prepare is issued here; this step only flips the flag.
                forceSoftwareVideo.value = true
                return
            }
        }

        // Budget de retries selon la catégorie d'erreur et direct/VOD.
        val max = LiveRetryBudget.maxPlayerRetries(category, isLive)
        // The limit is published on every error, so observers can show the count against the
        // maximum.
        reconnectMax.value = max
        Log.w(
            "PlayerAudit",
            "Erreur (${e.errorCodeName}/$category) — retry ${autoRetryCount.value}/$max"
        )
        // For example, with max 3 and a count of 2, reconnecting is set. With a count of 3, the
        // error is exposed and reconnecting is cleared.
        if (autoRetryCount.value < max) {
            isReconnecting.value = true
        } else {
            error.value = e
            isReconnecting.value = false
        }
    }
}
