/*
 * Turns remote-control key presses on the TV player screen into player actions, and returns true
 * when a key is used so it goes no further. Keys are checked in a fixed order of modes: preview,
 * playback error, episode list, open menu, then the normal controls. An earlier mode that matches
 * handles the key and stops, so a later mode never sees it. All state is held in Compose state
 * holders passed in by the caller. This class reads and writes those holders, and the screen
 * reacts to the new values. Most actions end with a call to touchControls, which receives the
 * visibility, control-row and last-interaction states.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.content.Context
import android.view.KeyEvent
import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.recording.ActiveRecording
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PlayerEpisodeUi

/** Key handling for the TV player screen. */
internal class TvPlayerKeyHandler(
    private val isPreview: Boolean,
    private val onDpadLeft: (() -> Unit)?,
    private val onDpadRight: (() -> Unit)?,
    private val onBack: (() -> Unit)?,
    private val onPlayNext: ((PlaylistItem) -> Unit)?,
    private val isLive: Boolean,
    private val context: Context,
    private val player: ExoPlayer,
    private val controlButtons: List<TvPlayerButton>,
    private val seekMs: Long,
    private val onAlternateSources: (() -> Unit)?,
    private val onChannelUp: (() -> Unit)?,
    private val onChannelDown: (() -> Unit)?,
    private val error: MutableState<PlaybackException?>,
    private val showEpisodes: MutableState<Boolean>,
    private val episodeSelIndex: MutableState<Int>,
    private val seriesEpisodes: State<List<PlayerEpisodeUi>>,
    private val viewModel: GlobalPlayerViewModel,
    private val playerMenu: MutableState<PlayerMenu>,
    private val aspectFit: String,
    private val aspectZoom: String,
    private val aspectStretch: String,
    private val subtitlesOff: String,
    private val onlineSubsLabel: String,
    private val subSizeSmall: String,
    private val subSizeLarge: String,
    private val subSizeXLarge: String,
    private val subSizeNormal: String,
    private val subColYellow: String,
    private val subColCyan: String,
    private val subColGreen: String,
    private val subColWhite: String,
    private val subSizeLabel: String,
    private val subColorLabel: String,
    private val resizeMode: MutableState<Int>,
    private val showOnlineSubs: MutableState<Boolean>,
    private val subtitleSize: State<Int>,
    private val subtitleColor: State<Int>,
    private val strStereo: String,
    private val isControllerVisible: MutableState<Boolean>,
    private val controlRow: MutableState<Int>,
    private val lastInteraction: MutableState<Long>,
    private val menuSelectedIndex: MutableState<Int>,
    private val backPressedOnce: MutableState<Boolean>,
    private val exitPosMs: MutableState<Long>,
    private val exitDurMs: MutableState<Long>,
    private val pendingExit: MutableState<Boolean>,
    private val selectedButton: MutableState<Int>,
    private val title: String,
    private val url: String,
    private val showStats: MutableState<Boolean>,
    private val activeRecording: State<ActiveRecording?>,
    private val showNextEpisodeCta: MutableState<Boolean>,
    private val nextEpisode: State<PlaylistItem?>,
    private val showSkipIntroCta: MutableState<Boolean>,
    private val introSkipped: MutableState<Boolean>,
    private val seekStepSeconds: State<Int>,
    private val seekFeedback: MutableState<Pair<String, ImageVector>?>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    // Only ACTION_DOWN events are handled, and Android also sends these as repeats while a key is
    // held, so holding a seek key seeks again on each repeat.
    override fun invoke(keyEvent: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Key-up events return false, so the matching up event of a key handled here still goes on
        // to other handlers.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        
        val keyCode = event.keyCode
        
        // In preview only left and right are used, each passed to its callback. Every other key
        // returns false so the surrounding UI can handle it.
        if (isPreview) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    onDpadLeft?.invoke()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    onDpadRight?.invoke()
                    return true
                }
            }
            return false
        }
        // While a playback error is set, only Back does anything. It clears the error before
        // calling onBack, so the error state is empty if the screen comes back.
        if (error.value != null) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    error.value = null
                    onBack?.invoke()
                    return true
                }
            }
            return false
        }
        // The episode overlay takes every key: unlisted keys still return true at the end of this
        // block, so nothing reaches the controls underneath.
        if (showEpisodes.value) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    episodeSelIndex.value = (episodeSelIndex.value - 1).coerceAtLeast(0)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // The upper limit is size minus one, but never below zero. With 5 episodes the
                    // index stops at 4. With an empty list, -1 becomes 0, so the index stays at 0.
                    episodeSelIndex.value = (episodeSelIndex.value + 1).coerceAtMost((seriesEpisodes.value.size - 1).coerceAtLeast(0))
                    return true
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    // getOrNull returns null for an empty list or an index past the end. Enter
                    // then does nothing but is still used.
                    val ep = seriesEpisodes.value.getOrNull(episodeSelIndex.value)
                    if (ep != null && onPlayNext != null) {
                        // The overlay is closed before playback is handed to onPlayNext. If
                        // onPlayNext is null, the overlay stays open.
                        showEpisodes.value = false
                        onPlayNext(
                            PlaylistItem(
                                name = ep.title,
                                streamUrl = ep.streamUrl,
                                logoUrl = ep.imageUrl,
                                streamType = StreamType.SERIES,
                                id = ep.episodeId.toString(),
                            ),
                        )
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Toggle watched/unwatched for selected episode
                    val ep = seriesEpisodes.value.getOrNull(episodeSelIndex.value)
                    if (ep != null) {
                        // Passes the opposite of the episode's current watched flag, so each press
                        // flips it.
                        viewModel.setEpisodeWatched(ep, !ep.watched)
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK -> {
                    showEpisodes.value = false
                    return true
                }
            }
            return true
        }
        // Menu navigation when open
        if (playerMenu.value != PlayerMenu.NONE) {
            // The item list is rebuilt on every key press from the current menu and settings, so
            // menuSelectedIndex always points into the list as it is now.
            val items = buildMenuItems(
                aspectFit, aspectZoom, aspectStretch, player, subtitlesOff, viewModel, onlineSubsLabel,
                subSizeSmall, subSizeLarge, subSizeXLarge, subSizeNormal,
                subColYellow, subColCyan, subColGreen, subColWhite,
                subSizeLabel, subColorLabel, resizeMode, playerMenu, showOnlineSubs,
                subtitleSize, subtitleColor, strStereo,
                playerMenu.value,
            )
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // Up and Down clamp at the first and last item and do not wrap. With no items
                    // the index is left unchanged.
                    if (items.isNotEmpty()) menuSelectedIndex.value = (menuSelectedIndex.value - 1).coerceAtLeast(0)
                    touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (items.isNotEmpty()) menuSelectedIndex.value = (menuSelectedIndex.value + 1).coerceAtMost(items.size - 1)
                    touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    playerMenu.value = PlayerMenu.NONE
                    touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    return true
                }
                KeyEvent.KEYCODE_BACK -> {
                    playerMenu.value = PlayerMenu.NONE
                    touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    // If the index is past the end of the list, item is null: nothing runs and the
                    // menu closes.
                    val item = items.getOrNull(menuSelectedIndex.value)
                    item?.onSelect?.invoke()
                    // Keep sub-menu open if item wants to stay
                    if (item == null || !item.keepOpen) playerMenu.value = PlayerMenu.NONE
                    touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    return true
                }
            }
            // An open menu takes every key, including ones not listed above.
            return true
        }
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (isControllerVisible.value) {
                    // Live streams have only a button row, so Enter always runs the focused
                    // button. For VOD, row 0 is the seek row, and Enter there toggles play and
                    // pause. The button index is clamped into range, so with 6 buttons a stored
                    // index of 9 runs button 5.
                    if (isLive || controlRow.value != 0) {
                        // Live, or VOD button row: run the focused button
                        runPlayerButton(
                            player, seekMs, viewModel, title, url, context,
                            aspectFit, aspectZoom, aspectStretch, subtitlesOff, onlineSubsLabel,
                            subSizeSmall, subSizeLarge, subSizeXLarge, subSizeNormal,
                            subColYellow, subColCyan, subColGreen, subColWhite,
                            subSizeLabel, subColorLabel, resizeMode, playerMenu,
                            showOnlineSubs, subtitleSize, subtitleColor, strStereo,
                            menuSelectedIndex, isLive, isControllerVisible, controlRow, lastInteraction,
                            seriesEpisodes, episodeSelIndex, showEpisodes, showStats,
                            activeRecording,
                            controlButtons[selectedButton.value.coerceIn(controlButtons.indices)],
                        )
                    } else {
                        // VOD seek row → play/pause
                        if (player.isPlaying) player.pause() else player.play()
                        touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    }
                } else {
                    // Controller hidden — act on the visible call-to-action, otherwise show controls
                    val nextEp = nextEpisode.value?.takeIf { showNextEpisodeCta.value }
                    when {
                        // A visible next-episode prompt wins over skip-intro, and skip-intro wins
                        // over showing the controls. The next-episode branch needs both a next
                        // item and onPlayNext.
                        nextEp != null && onPlayNext != null -> onPlayNext(nextEp)
                        showSkipIntroCta.value -> {
                            // Jumps a fixed 85,000 ms ahead, capped at the duration only when the
                            // duration is positive. At 30,000 ms in a 100,000 ms stream this seeks
                            // to 100,000 rather than 115,000. While the duration is unknown
                            // (negative), the jump is not capped.
                            player.seekTo((player.currentPosition + 85_000L).let { if (player.duration > 0) it.coerceAtMost(player.duration) else it })
                            // The flag is set and the prompt hidden together, so a second Enter
                            // does not skip again.
                            introSkipped.value = true
                            showSkipIntroCta.value = false
                        }
                        else -> touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    }
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                if (isControllerVisible.value) {
                    if (!isLive && controlRow.value == 0) {
                        // VOD: seek forward
                        val dur = player.duration
                        // Example: at 590,000 ms with seekMs 10,000 and a 595,000 ms duration, the
                        // seek is capped to 595,000. A duration of zero or less leaves 600,000
                        // uncapped.
                        val pos = player.currentPosition + seekMs
                        player.seekTo(if (dur > 0) pos.coerceAtMost(dur) else pos)
                        touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    } else {
                        // Cycle focused button forward
                        selectedButton.value = (selectedButton.value + 1) % controlButtons.size
                        touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    }
                } else if (isLive) {
                    // Live hidden → alternate sources / right
                    (onAlternateSources ?: onDpadRight)?.invoke()
                } else {
                    // VOD hidden → +Xs seek
                    val dur = player.duration
                    val pos = player.currentPosition + seekMs
                    player.seekTo(if (dur > 0) pos.coerceAtMost(dur) else pos)
                    // The jump uses seekMs while the label text is built from seekStepSeconds, so
                    // the label shows that value whatever seekMs is.
                    seekFeedback.value = "+${seekStepSeconds.value}s" to Icons.Default.FastForward
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (isControllerVisible.value) {
                    if (!isLive && controlRow.value == 0) {
                        // VOD: seek back
                        player.seekTo((player.currentPosition - seekMs).coerceAtLeast(0L))
                        touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    } else {
                        // Cycle focused button backward
                        selectedButton.value = (selectedButton.value - 1 + controlButtons.size) % controlButtons.size
                        touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    }
                } else if (isLive) {
                    // Live hidden → delegate to onDpadLeft
                    onDpadLeft?.invoke()
                } else {
                    // VOD hidden → -Xs seek
                    player.seekTo((player.currentPosition - seekMs).coerceAtLeast(0L))
                    seekFeedback.value = "-${seekStepSeconds.value}s" to Icons.Default.FastRewind
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> {
                // For live streams, Up first hides visible controls. With controls hidden, Up
                // changes the channel, and touchControls runs only when there is no channel
                // callback.
                if (isControllerVisible.value && isLive) {
                    isControllerVisible.value = false
                } else if (isLive) {
                    onChannelUp?.invoke()
                    if (onChannelUp != null) return true
                    touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                } else if (!isControllerVisible.value || controlRow.value == 1) {
                    if (isControllerVisible.value) {
                        controlRow.value = 0
                        touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    } else {
                        touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    }
                } else {
                    touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                // Mirrors Up for live streams. For VOD, Down moves from the seek row to the button
                // row, and a further Down on the button row hides the controls.
                if (isControllerVisible.value && isLive) {
                    isControllerVisible.value = false
                } else if (isLive) {
                    onChannelDown?.invoke()
                    if (onChannelDown != null) return true
                    touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                } else if (!isControllerVisible.value || controlRow.value == 0) {
                    if (isControllerVisible.value) {
                        controlRow.value = 1
                        touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    } else {
                        touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                    }
                } else {
                    // Down while already on the VOD button row hides the controls instead of
                    // moving further.
                    isControllerVisible.value = false
                }
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // Play/pause toggles the same way whether the controls are shown or hidden.
                if (player.isPlaying) player.pause() else player.play()
                touchControls(isLive, isControllerVisible, controlRow, lastInteraction)
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                // Back first hides visible controls. Live streams then exit on the next press,
                // while VOD needs a second press after the toast. backPressedOnce is never cleared
                // here.
                if (isControllerVisible.value) {
                    isControllerVisible.value = false
                } else if (isLive || backPressedOnce.value) {
                    // Position and duration are stored before pendingExit is set, so anything
                    // watching pendingExit can read both values when it changes.
                    exitPosMs.value = player.currentPosition
                    exitDurMs.value = player.duration
                    pendingExit.value = true
                } else {
                    backPressedOnce.value = true
                    Toast.makeText(context, context.getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show()
                }
                return true
            }
        }
        // Keys not listed, such as volume keys, return false and pass to other handlers.
        return false
    }
}
