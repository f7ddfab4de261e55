package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import com.jalranor.powtv_mobile.data.playback.engine.PlaybackStats
import com.jalranor.powtv_mobile.data.recording.ActiveRecording
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PlayerEpisodeUi
import java.util.Locale

private fun setInfoShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getOpenMenu(state: MutableState<PlayerMenu>) = state.value

private fun getSelectedIndex(state: MutableState<Int>) = state.value

private fun setSelectedIndex(state: MutableState<Int>, value: Int) { state.value = value }

private fun isOnlineSubtitlePanelOpen(state: MutableState<Boolean>) = state.value

private fun setOnlineSubtitlePanelOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun touchControls(
    focusPrimary: Boolean,
    controlsVisibleState: MutableState<Boolean>,
    focusIndexState: MutableState<Int>,
    lastTouchState: MutableState<Long>,
) {
    // The focus index is reset only when the controls were hidden, so a visible bar keeps the
    // user's current focus.
    if (!isControlsVisible(controlsVisibleState)) setFocusIndex(focusIndexState, if (focusPrimary) 1 else 0)
    setControlsVisible(controlsVisibleState, true)
    setLastTouchTime(lastTouchState, System.currentTimeMillis())
}

private fun buildMenuItems(
    aspectFitLabel: String,
    aspectZoomLabel: String,
    aspectFillLabel: String,
    player: ExoPlayer,
    subtitlesOffLabel: String,
    model: GlobalPlayerViewModel,
    onlineSubtitlesLabel: String,
    subtitleSizeSmallLabel: String,
    subtitleSizeMediumLabel: String,
    subtitleSizeLargeLabel: String,
    subtitleSizeDefaultLabel: String,
    subtitleColorYellowLabel: String,
    subtitleColorCyanLabel: String,
    subtitleColorGreenLabel: String,
    subtitleColorDefaultLabel: String,
    subtitleSizeTitle: String,
    subtitleColorTitle: String,
    aspectState: MutableState<Int>,
    menuState: MutableState<PlayerMenu>,
    onlinePanelState: MutableState<Boolean>,
    subtitleSizeState: State<Int>,
    subtitleColorState: State<Int>,
    stereoLabel: String,
    menu: PlayerMenu,
): List<TvMenuItem> {
    return when (menu) {
        PlayerMenu.ASPECT -> listOf(
            TvMenuItem(aspectFitLabel, getAspectMode(aspectState) == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                setAspectMode(aspectState, AspectRatioFrameLayout.RESIZE_MODE_FIT)
            },
            TvMenuItem(aspectZoomLabel, getAspectMode(aspectState) == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                setAspectMode(aspectState, AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
            },
            TvMenuItem(aspectFillLabel, getAspectMode(aspectState) == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                setAspectMode(aspectState, AspectRatioFrameLayout.RESIZE_MODE_FILL)
            },
        )
        PlayerMenu.AUDIO, PlayerMenu.SUBTITLE -> {
            val trackType = if (menu == PlayerMenu.AUDIO) C.TRACK_TYPE_AUDIO else C.TRACK_TYPE_TEXT

            buildList {
                if (menu == PlayerMenu.SUBTITLE) {
                    add(
                        TvMenuItem(
                            text = subtitlesOffLabel,
                            current = player.currentTracks.groups.none {
                                // "Off" counts as current only when no text group has any selected
                                // track.
                                it.type == C.TRACK_TYPE_TEXT && (0 until it.length).any { i ->
                                    it.isTrackSelected(i)
                                }
                            },
                            action = {
                                runCatching {
                                    // Disables the whole text type instead of clearing overrides,
                                    // so no subtitle is auto-selected later.
                                    player.trackSelectionParameters = player.trackSelectionParameters
                                        .buildUpon()
                                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                        .build()
                                }
                            },
                        ),
                    )
                    // Opening the online panel closes this menu first, so the two never show
                    // together.
                    if (model.isOnlineSubtitlesAvailable) {
                        add(
                            TvMenuItem(
                                text = onlineSubtitlesLabel,
                                current = false,
                                action = {
                                    setOpenMenu(menuState, PlayerMenu.NONE)
                                    setOnlineSubtitlePanelOpen(onlinePanelState, true)
                                },
                            ),
                        )
                    }

                    // Only 14, 22 and 28 have their own labels. Any other stored size shows the
                    // default label.
                    val sizeLabel = when (subtitleSize(subtitleSizeState)) {
                        14 -> subtitleSizeSmallLabel
                        22 -> subtitleSizeMediumLabel
                        28 -> subtitleSizeLargeLabel
                        else -> subtitleSizeDefaultLabel
                    }
                    // Colours other than yellow, cyan and green show the default label.
                    val colorLabel = when (subtitleColor(subtitleColorState)) {
                        android.graphics.Color.YELLOW -> subtitleColorYellowLabel
                        android.graphics.Color.CYAN -> subtitleColorCyanLabel
                        android.graphics.Color.GREEN -> subtitleColorGreenLabel
                        else -> subtitleColorDefaultLabel
                    }

                    // Style entries cycle their value and keep the menu open
                    add(
                        TvMenuItem(
                            text = "$subtitleSizeTitle : $sizeLabel",
                            current = false,
                            keepOpen = true,
                            action = { model.cycleSubtitleSize() },
                        ),
                    )
                    add(
                        TvMenuItem(
                            text = "$subtitleColorTitle : $colorLabel",
                            current = false,
                            keepOpen = true,
                            action = { model.cycleSubtitleColor() },
                        ),
                    )
                }

                player.currentTracks.groups
                    .filter { it.type == trackType && it.isSupported }
                    .forEach { group ->
                        for (index in 0 until group.length) {
                            // A supported group can still hold unsupported tracks, and those are
                            // not offered.
                            if (!group.isTrackSupported(index)) continue

                            val format = group.getTrackFormat(index)
                            // Track label, else the capitalized language name, else a numbered fallback
                            val rawLabel = format.label
                                ?: format.language?.let { language ->
                                    runCatching {
                                        // Locale lookup is wrapped because an unparseable tag must
                                        // not break building the menu.
                                        Locale.forLanguageTag(language).displayLanguage.replaceFirstChar {
                                            it.uppercase()
                                        }
                                    }.getOrNull()
                                        ?.takeIf { it.isNotBlank() && !it.equals(language, true) }
                                }
                                ?: "Piste ${size + 1}"
                            // Only audio entries get codec and channel details added to the label.
                            val label = if (menu == PlayerMenu.AUDIO) {
                                audioTrackLabel(
                                    base = rawLabel,
                                    mime = format.sampleMimeType,
                                    channelCount = format.channelCount,
                                    stereo = stereoLabel,
                                )
                            } else {
                                rawLabel
                            }
                            add(
                                TvMenuItem(
                                    text = label,
                                    current = group.isTrackSelected(index),
                                    action = {
                                        runCatching {
                                            // Re-enables the track type in case "off" disabled it.
                                            // The override replaces any earlier override for the
                                            // same type, so one track per type is forced.
                                            player.trackSelectionParameters = player.trackSelectionParameters
                                                .buildUpon()
                                                .setTrackTypeDisabled(trackType, false)
                                                .setOverrideForType(
                                                    TrackSelectionOverride(group.mediaTrackGroup, listOf(index)),
                                                )
                                                .build()
                                        }
                                    },
                                ),
                            )
                        }
                    }
            }
        }
        PlayerMenu.NONE -> emptyList()
    }
}

private fun openMenu(
    aspectFitLabel: String,
    aspectZoomLabel: String,
    aspectFillLabel: String,
    player: ExoPlayer,
    subtitlesOffLabel: String,
    model: GlobalPlayerViewModel,
    onlineSubtitlesLabel: String,
    subtitleSizeSmallLabel: String,
    subtitleSizeMediumLabel: String,
    subtitleSizeLargeLabel: String,
    subtitleSizeDefaultLabel: String,
    subtitleColorYellowLabel: String,
    subtitleColorCyanLabel: String,
    subtitleColorGreenLabel: String,
    subtitleColorDefaultLabel: String,
    subtitleSizeTitle: String,
    subtitleColorTitle: String,
    aspectState: MutableState<Int>,
    menuState: MutableState<PlayerMenu>,
    onlinePanelState: MutableState<Boolean>,
    subtitleSizeState: State<Int>,
    subtitleColorState: State<Int>,
    stereoLabel: String,
    selectedIndexState: MutableState<Int>,
    focusPrimary: Boolean,
    controlsVisibleState: MutableState<Boolean>,
    focusIndexState: MutableState<Int>,
    lastTouchState: MutableState<Long>,
    menu: PlayerMenu,
) {
    val items = buildMenuItems(aspectFitLabel, aspectZoomLabel, aspectFillLabel, player, subtitlesOffLabel, model, onlineSubtitlesLabel,
        subtitleSizeSmallLabel, subtitleSizeMediumLabel, subtitleSizeLargeLabel, subtitleSizeDefaultLabel, subtitleColorYellowLabel,
        subtitleColorCyanLabel, subtitleColorGreenLabel, subtitleColorDefaultLabel, subtitleSizeTitle, subtitleColorTitle,
        aspectState, menuState, onlinePanelState, subtitleSizeState, subtitleColorState, stereoLabel, menu)
    // With no current entry, indexOfFirst gives -1, so the highlight falls back to the first item
    // instead of an invalid index.
    setSelectedIndex(selectedIndexState, items.indexOfFirst { it.current }.coerceAtLeast(0))
    setOpenMenu(menuState, menu)
    touchControls(focusPrimary, controlsVisibleState, focusIndexState, lastTouchState)
}

private fun runPlayerButton(
    player: ExoPlayer,
    seekMs: Long,
    model: GlobalPlayerViewModel,
    channelName: String?,
    channelId: String,
    context: android.content.Context,
    aspectFitLabel: String,
    aspectZoomLabel: String,
    aspectFillLabel: String,
    subtitlesOffLabel: String,
    onlineSubtitlesLabel: String,
    subtitleSizeSmallLabel: String,
    subtitleSizeMediumLabel: String,
    subtitleSizeLargeLabel: String,
    subtitleSizeDefaultLabel: String,
    subtitleColorYellowLabel: String,
    subtitleColorCyanLabel: String,
    subtitleColorGreenLabel: String,
    subtitleColorDefaultLabel: String,
    subtitleSizeTitle: String,
    subtitleColorTitle: String,
    aspectState: MutableState<Int>,
    menuState: MutableState<PlayerMenu>,
    onlinePanelState: MutableState<Boolean>,
    subtitleSizeState: State<Int>,
    subtitleColorState: State<Int>,
    stereoLabel: String,
    selectedIndexState: MutableState<Int>,
    focusPrimary: Boolean,
    controlsVisibleState: MutableState<Boolean>,
    focusIndexState: MutableState<Int>,
    lastTouchState: MutableState<Long>,
    episodesState: State<List<PlayerEpisodeUi>>,
    episodeIndexState: MutableState<Int>,
    episodesPanelState: MutableState<Boolean>,
    infoState: MutableState<Boolean>,
    recordingState: State<ActiveRecording?>,
    button: TvPlayerButton,
) {
    when (button) {
        // Rewinding never goes below position 0.
        TvPlayerButton.REWIND -> player.seekTo((player.currentPosition - seekMs).coerceAtLeast(0))
        TvPlayerButton.PLAY_PAUSE -> if (player.isPlaying) player.pause() else player.play()
        TvPlayerButton.FORWARD -> {
            val duration = player.duration
            val position = player.currentPosition + seekMs
            // Clamps only when the duration is known. An unknown duration is not positive, so the
            // forward seek goes unbounded. Example: duration 60000, position 55000, step 10000
            // gives 60000.
            player.seekTo(if (duration > 0) position.coerceAtMost(duration) else position)
        }
        TvPlayerButton.AUDIO -> openMenu(aspectFitLabel, aspectZoomLabel, aspectFillLabel, player, subtitlesOffLabel, model,
            onlineSubtitlesLabel, subtitleSizeSmallLabel, subtitleSizeMediumLabel, subtitleSizeLargeLabel, subtitleSizeDefaultLabel,
            subtitleColorYellowLabel, subtitleColorCyanLabel, subtitleColorGreenLabel, subtitleColorDefaultLabel, subtitleSizeTitle,
            subtitleColorTitle, aspectState, menuState, onlinePanelState, subtitleSizeState, subtitleColorState,
            stereoLabel, selectedIndexState, focusPrimary, controlsVisibleState, focusIndexState, lastTouchState, PlayerMenu.AUDIO)
        TvPlayerButton.SUBTITLE -> openMenu(aspectFitLabel, aspectZoomLabel, aspectFillLabel, player, subtitlesOffLabel, model,
            onlineSubtitlesLabel, subtitleSizeSmallLabel, subtitleSizeMediumLabel, subtitleSizeLargeLabel, subtitleSizeDefaultLabel,
            subtitleColorYellowLabel, subtitleColorCyanLabel, subtitleColorGreenLabel, subtitleColorDefaultLabel, subtitleSizeTitle,
            subtitleColorTitle, aspectState, menuState, onlinePanelState, subtitleSizeState, subtitleColorState,
            stereoLabel, selectedIndexState, focusPrimary, controlsVisibleState, focusIndexState, lastTouchState, PlayerMenu.SUBTITLE)
        TvPlayerButton.ASPECT -> openMenu(aspectFitLabel, aspectZoomLabel, aspectFillLabel, player, subtitlesOffLabel, model,
            onlineSubtitlesLabel, subtitleSizeSmallLabel, subtitleSizeMediumLabel, subtitleSizeLargeLabel, subtitleSizeDefaultLabel,
            subtitleColorYellowLabel, subtitleColorCyanLabel, subtitleColorGreenLabel, subtitleColorDefaultLabel, subtitleSizeTitle,
            subtitleColorTitle, aspectState, menuState, onlinePanelState, subtitleSizeState, subtitleColorState,
            stereoLabel, selectedIndexState, focusPrimary, controlsVisibleState, focusIndexState, lastTouchState, PlayerMenu.ASPECT)
        TvPlayerButton.EPISODES -> {
            // Highlights the current episode, or the first one when none is flagged current.
            setEpisodeIndex(episodeIndexState, episodeList(episodesState).indexOfFirst { it.isCurrent }.coerceAtLeast(0))
            setEpisodesPanelOpen(episodesPanelState, true)
            // The controls are hidden while the episodes panel has focus.
            setControlsVisible(controlsVisibleState, false)
        }
        TvPlayerButton.INFO -> setInfoShown(infoState, !isInfoShown(infoState))
        TvPlayerButton.RECORD -> if (activeRecording(recordingState) != null) {
            model.stopRecording()
        } else {
            // "Live" is used as the recording name when the channel has no name.
            model.startRecording(channelName ?: "Live", channelId)
            // Feedback is shown only when a recording starts, not when one stops.
            Toast.makeText(context, context.getString(R.string.record_started), Toast.LENGTH_SHORT).show()
        }
    }
    // The episodes panel hides the controls, so re-showing them here would undo that. Every other
    // button keeps the controls visible and restarts their idle timer.
    if (!isEpisodesPanelOpen(episodesPanelState)) {
        touchControls(focusPrimary, controlsVisibleState, focusIndexState, lastTouchState)
    }
}

@androidx.annotation.OptIn(UnstableApi::class)
private fun createPlayerView(
    layoutId: Int,
    player: ExoPlayer,
    playerViewState: MutableState<PlayerView?>,
    aspectState: MutableState<Int>,
    ctx: android.content.Context,
): PlayerView {
    // Inflated without a parent. Compose attaches the view, so layout params come from its host.
    return (android.view.LayoutInflater.from(ctx).inflate(layoutId, null, false) as PlayerView).apply {
        setPlayerView(playerViewState, this)
        this.player = player
        // The built-in controller is off because playback controls are drawn in Compose.
        useController = false
        // The initial resize mode is read from state. Later changes are applied in
        // updatePlayerView.
        resizeMode = getAspectMode(aspectState)
        setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
        setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // The view and its children never take focus, so D-pad keys stay with the Compose
        // controls.
        isFocusable = false
        isFocusableInTouchMode = false
        descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }
}

@androidx.annotation.OptIn(UnstableApi::class)
private fun updatePlayerView(
    player: ExoPlayer,
    focused: Boolean,
    playerViewState: MutableState<PlayerView?>,
    aspectState: MutableState<Int>,
    subtitleSizeState: State<Int>,
    subtitleColorState: State<Int>,
    pv: PlayerView,
) {
    // The player is reassigned only when it changed, avoiding a rebind on every update.
    if (pv.player != player) pv.player = player
    setPlayerView(playerViewState, pv)
    // Gives focus back if the view took it while the screen is meant to hold focus.
    if (focused && pv.hasFocus()) pv.clearFocus()
    // Keeps the display awake for as long as this view is shown.
    pv.keepScreenOn = true
    pv.resizeMode = getAspectMode(aspectState)
    pv.subtitleView?.apply {
        // A fixed sp size overrides the stream's and the system's caption scaling.
        setFixedTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, subtitleSize(subtitleSizeState).toFloat())
        // Foreground is the chosen colour, background and window are transparent (0), and the text
        // has a black drop shadow in the default typeface.
        setStyle(CaptionStyleCompat(subtitleColor(subtitleColorState), 0, 0, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, android.graphics.Color.BLACK, null))
    }
}

private fun getPlaybackStats(state: MutableState<PlaybackStats>) = state.value

private fun retryPlaybackAfterError(player: ExoPlayer, errorState: MutableState<PlaybackException?>) {
    // The error is cleared before re-preparing so the error UI hides while playback restarts.
    // After an error the player needs prepare() before play() has any effect.
    setPlaybackError(errorState, null)
    player.prepare()
    player.play()
}

private fun retryPlayback(player: ExoPlayer, errorState: MutableState<PlaybackException?>) {
    // Same steps as the error retry: clear the error state, then prepare and resume.
    setPlaybackError(errorState, null)
    player.prepare()
    player.play()
}

// Reloads the current item with the given SubRip subtitle, resuming at the same position
@androidx.annotation.OptIn(UnstableApi::class)
private fun injectOnlineSubtitle(player: ExoPlayer, uri: Uri, opt: SubtitleOption) {
    // Nothing to attach the subtitle to without a current item.
    val item = player.currentMediaItem ?: return
    // The position is read before setMediaItem, which restarts playback at the position it is
    // given.
    val pos = player.currentPosition

    val subConfig = MediaItem.SubtitleConfiguration.Builder(uri)
        .setMimeType(MimeTypes.APPLICATION_SUBRIP)
        .setLanguage(opt.language.lowercase())
        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
        .setLabel("OpenSubtitles · ${opt.language}")
        .build()

    val newItem = item.buildUpon()
        .setSubtitleConfigurations(listOf(subConfig))
        .build()

    // Reloads the item at the saved position so the sidecar subtitle is picked up without seeking
    // back to the start.
    player.setMediaItem(newItem, pos)
    player.prepare()
    player.playWhenReady = true
}
