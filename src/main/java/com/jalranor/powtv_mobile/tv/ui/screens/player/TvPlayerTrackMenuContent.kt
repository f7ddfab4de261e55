/*
 * Draws the body of the player's track menu overlay: each time it composes it reads which section
 * is open, picks a localized title for it, and hands TvTrackMenu the items from buildMenuItems
 * plus the highlighted index. Labels arrive as ready-made strings through the constructor, and the
 * mutable states shared with the player screen are passed straight on to buildMenuItems. Because
 * invoke reads playerMenuState and menuSelectedIndexState, a change to either recomposes this
 * content.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.media3.exoplayer.ExoPlayer
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

/**
 * Content of the animated track menu overlay: titles the menu after the open section
 * and shows the items built for it in [TvTrackMenu].
 */
internal class TvPlayerTrackMenuContent(private val playerMenuState: MutableState<PlayerMenu>, private val aspectFit: String, private val aspectZoom: String, private val aspectStretch: String, private val player: ExoPlayer, private val subtitlesOff: String, private val viewModel: GlobalPlayerViewModel, private val onlineSubsLabel: String, private val subSizeSmall: String, private val subSizeLarge: String, private val subSizeXLarge: String, private val subSizeNormal: String, private val subColYellow: String, private val subColCyan: String, private val subColGreen: String, private val subColWhite: String, private val subSizeLabel: String, private val subColorLabel: String, private val resizeModeState: MutableState<Int>, private val showOnlineSubsState: MutableState<Boolean>, private val subtitleSizeState: State<Int>, private val subtitleColorState: State<Int>, private val strStereo: String, private val menuSelectedIndexState: MutableState<Int>) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Exhaustive over PlayerMenu, so a new constant will not compile until it gets a title
        // here; NONE yields an empty title.
        val str = when (playerMenuState.value) {
            PlayerMenu.NONE -> ""
            PlayerMenu.AUDIO -> stringResource(R.string.audio_tracks)
            PlayerMenu.SUBTITLE -> stringResource(R.string.subtitles)
            PlayerMenu.ASPECT -> stringResource(R.string.aspect_ratio)
        }
        // playerMenuState goes in twice, as the state itself and as the section read at this
        // composition.
        TvTrackMenu(
            title = str,
            items = buildMenuItems(aspectFit, aspectZoom, aspectStretch, player, subtitlesOff, viewModel, onlineSubsLabel, subSizeSmall, subSizeLarge, subSizeXLarge, subSizeNormal, subColYellow, subColCyan, subColGreen, subColWhite, subSizeLabel, subColorLabel, resizeModeState, playerMenuState, showOnlineSubsState, subtitleSizeState, subtitleColorState, strStereo, playerMenuState.value),
            selectedIndex = menuSelectedIndexState.value
        )
    }
}
