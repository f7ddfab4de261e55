/*
 * Turns pinch and drag gestures on the video area into zoom, pan, screen brightness and media
 * volume changes, writing each result into Compose state the caller owns. Pinch scales the video
 * within 1 to 4 and clamps the pan so the zoomed frame stays inside the box. A drag carries a flag
 * that picks brightness or volume. Each drag branch raises its overlay flag, and onDragEnd clears
 * both.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import android.app.Activity
import android.media.AudioManager
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import androidx.media3.ui.AspectRatioFrameLayout

/**
 * Pinch-to-zoom (scale + pan) and drag-for-brightness/volume gesture setup.
 * Pinch controls zoom; a vertical drag sets either the window brightness or
 * the system (media) volume. Ending the drag dismisses both overlays.
 */
internal suspend fun PointerInputScope.playerScreenVideoGestures(
    videoScale: MutableFloatState,
    videoOffsetX: MutableFloatState,
    videoOffsetY: MutableFloatState,
    resizeMode: MutableState<Int>,
    activity: Activity?,
    audioManager: AudioManager,
    boxSize: MutableState<IntSize>,
    brightnessLevel: MutableFloatState,
    showBrightnessOverlay: MutableState<Boolean>,
    showVolumeOverlay: MutableState<Boolean>,
    accumulatedVolume: MutableFloatState,
    volumeLevel: MutableFloatState
) {
    // Pan is clamped by scale: at scale 2 on a 1000 px wide box, X may range from -500 to 500. At
    // scale 1 the limit is 0, so the offset snaps back to the centre.
    detectTransformGesturesInitial(onGesture = { _, pan, zoom, _ ->
        videoScale.value = (videoScale.value * zoom).coerceIn(1f, 4f)
        val maxOffsetX = (videoScale.value - 1f) * size.width / 2f
        val maxOffsetY = (videoScale.value - 1f) * size.height / 2f
        videoOffsetX.value = (videoOffsetX.value + pan.x * videoScale.value).coerceIn(-maxOffsetX, maxOffsetX)
        videoOffsetY.value = (videoOffsetY.value + pan.y * videoScale.value).coerceIn(-maxOffsetY, maxOffsetY)

        // When zooming deep enough, fill screen by cropping automatically
        if (videoScale.value > 1.05f && resizeMode.value == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
            resizeMode.value = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
    }, onDrag = { isBrightness, dragAmount ->
        if (isBrightness) {
            // Brightness
            val window = activity?.window
            val layoutParams = window?.attributes
            // A negative screenBrightness means the window follows the system setting, so it is
            // treated as the midpoint 0.5.
            var currentBrightness = layoutParams?.screenBrightness ?: -1f
            if (currentBrightness < 0) currentBrightness = 0.5f

            // Drag distance relative to the box height
            val deltaBrightness = -dragAmount / boxSize.value.height
            // Dragging up (negative amount) brightens. One full box height covers the whole range,
            // and the floor of 0.01 keeps the value out of the negative range.
            val newBrightness = (currentBrightness + deltaBrightness).coerceIn(0.01f, 1f)

            if (layoutParams != null) {
                layoutParams.screenBrightness = newBrightness
            }
            // The attributes are assigned back so the window applies the new brightness.
            window?.attributes = layoutParams
            brightnessLevel.value = newBrightness
            showBrightnessOverlay.value = true
        } else {
            // System media volume
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            // Reads the real volume only when a drag starts (overlay still hidden), since
            // onDragEnd clears this flag.
            if (!showVolumeOverlay.value) {
                accumulatedVolume.value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            }
            // With a max of 15 and a 1500 px box, dragging up 100 px adds 1 step. Smaller moves
            // collect as a fraction until a whole step is crossed.
            val deltaVolume = -dragAmount / boxSize.value.height * maxVolume
            accumulatedVolume.value = (accumulatedVolume.value + deltaVolume).coerceIn(0f, maxVolume)
            val targetVolume = accumulatedVolume.value.toInt()
            if (targetVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0)
            }
            // Normalised to 0..1 for the overlay.
            volumeLevel.value = accumulatedVolume.value / maxVolume
            showVolumeOverlay.value = true
        }
    }, onDragEnd = {
        // Hide overlays when user stops dragging
        showVolumeOverlay.value = false
        showBrightnessOverlay.value = false
    })
}
