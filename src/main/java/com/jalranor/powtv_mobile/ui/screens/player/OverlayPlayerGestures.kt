/*
 * Reads taps over the player. A double tap seeks forward or back depending on which half of the
 * box was hit, and a single tap shows or hides the controls. The entry function builds both
 * handlers from the current state and passes them to detectTapGestures. The two private helpers
 * then write their results into shared MutableState objects: the seek overlay value, the controls
 * visibility and the last interaction time.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.annotation.OptIn
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import androidx.media3.cast.CastPlayer
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer

/**
 * Gestes du lecteur : double tap pour avancer ou reculer (sauf si l'ecran est verrouille),
 * tap simple pour afficher ou masquer les commandes.
 */
@OptIn(UnstableApi::class)
internal suspend fun PointerInputScope.detectOverlayGestures(
    showEpisodes: MutableState<Boolean>,
    isLocked: MutableState<Boolean>,
    isCasting: MutableState<Boolean>,
    castPlayer: MutableState<CastPlayer?>,
    currentExoPlayer: State<ExoPlayer>,
    boxSize: MutableState<IntSize>,
    seekOverlayValue: MutableState<Int?>,
    isControlsVisible: MutableState<Boolean>,
    lastInteraction: MutableState<Long>,
) {
    // Le panneau des episodes ne laisse passer aucun geste vers le film.
    if (showEpisodes.value) return

    // The lock is read once, when detection starts. A null handler turns off double-tap detection,
    // so single taps fire at once instead of waiting for a possible second tap.
    val doubleTapSeek: ((Offset) -> Unit)? = if (isLocked.value) {
        null
    } else {
        { offset ->
            onDoubleTapSeek(isCasting, castPlayer, currentExoPlayer, boxSize, seekOverlayValue, offset)
        }
    }
    val tapToggle: (Offset) -> Unit = { offset -> toggleControls(isControlsVisible, lastInteraction, offset) }
    // doubleTapSeek is passed by position, so it fills the first parameter, onDoubleTap.
    detectTapGestures(doubleTapSeek, onTap = tapToggle)
}

// Moitie droite de l'ecran : avance ; moitie gauche : recule.
private fun onDoubleTapSeek(
    isCasting: MutableState<Boolean>,
    castPlayer: MutableState<CastPlayer?>,
    currentExoPlayer: State<ExoPlayer>,
    boxSize: MutableState<IntSize>,
    seekOverlayValue: MutableState<Int?>,
    offset: Offset,
) {
    // The cast player is used only when isCasting is true and a cast player exists; otherwise the
    // local ExoPlayer receives the seek.
    val player = if (isCasting.value && castPlayer.value != null) castPlayer.value!! else currentExoPlayer.value
    // Example: in a box 1080 pixels wide, width / 2 is 540. A tap at x = 540 seeks back, and a tap
    // at x = 541 seeks forward.
    if (offset.x > boxSize.value.width / 2) {
        player.seekForward()
        // The overlay always gets 10 or -10, while seekForward and seekBack jump by the player's
        // own seek increment.
        seekOverlayValue.value = 10
    } else {
        player.seekBack()
        seekOverlayValue.value = -10
    }
}

private fun toggleControls(
    isControlsVisible: MutableState<Boolean>,
    lastInteraction: MutableState<Long>,
    offset: Offset,
) {
    isControlsVisible.value = !isControlsVisible.value
    // The timestamp is refreshed only when the controls become visible, never when they are
    // hidden.
    if (isControlsVisible.value) lastInteraction.value = System.currentTimeMillis()
}
