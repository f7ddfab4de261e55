package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Single-tap gesture setup for showing/hiding player controls.
 * When controls are visible and there's a playback error, the tap is ignored
 * so the controls stay visible.
 */
internal suspend fun PointerInputScope.playerScreenControlsTap(
    isControlsVisible: MutableState<Boolean>,
    currentExoPlayer: State<ExoPlayer>,
    lastInteraction: MutableState<Long>
) {
    detectTapGestures(
        onTap = {
            // Don't hide controls when there is a playback error
            if (isControlsVisible.value && currentExoPlayer.value.playerError != null) {
                // A tap while an error is showing keeps the controls visible. Hidden controls can
                // still be shown.
                return@detectTapGestures
            }

            isControlsVisible.value = !isControlsVisible.value
            if (isControlsVisible.value) {
                // The timestamp is refreshed only when controls become visible, not when they are
                // hidden.
                lastInteraction.value = System.currentTimeMillis()
            }
        }
    )
}
