/*
 * Turns touch gestures on the player surface into changes of Compose state. Pinch and pan update
 * the shared scale and offsets, and can switch the resize mode from fit to zoom. Vertical drags
 * change either the music stream volume or the window brightness and show the matching overlay
 * until the drag ends. A drag that starts in the transport-bar zone is blocked while the controls
 * are visible. Each callback passes the relevant shared state into stateless companion functions.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import android.app.Activity
import android.media.AudioManager
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import androidx.media3.ui.AspectRatioFrameLayout

/**
 * Pointer-input gesture handler for the overlay player: pinch/pan zooms the video,
 * vertical drags change the volume or the screen brightness.
 */
class VideoGestureHandler(
  private val isLocked: MutableState<Boolean>,
  private val showEpisodes: MutableState<Boolean>,
  private val videoScale: MutableFloatState,
  private val videoOffsetX: MutableFloatState,
  private val videoOffsetY: MutableFloatState,
  private val resizeMode: MutableState<Int>,
  private val audioManager: AudioManager,
  private val activity: Activity?,
  private val boxSize: MutableState<IntSize>,
  private val accumulatedVolume: MutableState<Float>,
  private val volumeLevel: MutableState<Float>,
  private val showVolumeOverlay: MutableState<Boolean>,
  private val brightnessLevel: MutableState<Float>,
  private val showBrightnessOverlay: MutableState<Boolean>,
  private val transportExclusionPx: Float,
  private val isControlsVisible: MutableState<Boolean>,
) {
  suspend operator fun invoke(scope: PointerInputScope) {
    // The lock and episodes flags are read only here, at entry. This method does not check them
    // again while detection runs.
    if (isLocked.value || showEpisodes.value) return
    scope.detectTransformGesturesInitial(
      onGesture = { centroid, pan, zoom, rotation ->
        applyVideoTransform(
          scope, videoScale, videoOffsetX, videoOffsetY, resizeMode, centroid, pan, zoom, rotation,
        )
      },
      onDrag = { isBrightnessDrag, dragDelta ->
        applyVerticalDrag(
          audioManager, activity, boxSize, accumulatedVolume, volumeLevel, showVolumeOverlay,
          brightnessLevel, showBrightnessOverlay, isBrightnessDrag, dragDelta,
        )
      },
      onDragEnd = {
        hideOverlays(showVolumeOverlay, showBrightnessOverlay)
      },
      blockDragAt = { offset ->
        isInTransportZone(
          transportExclusionPx, isControlsVisible, boxSize, offset,
        )
      },
    )
  }

  companion object {

    /** Dismiss both volume and brightness overlays when the drag ends. */
    fun hideOverlays(
      showVolumeOverlay: MutableState<Boolean>,
      showBrightnessOverlay: MutableState<Boolean>,
    ) {
      showVolumeOverlay.value = false
      showBrightnessOverlay.value = false
    }

    /** Apply a pinch/pan transform to the video view. */
    fun applyVideoTransform(
      scope: PointerInputScope,
      videoScale: MutableFloatState,
      videoOffsetX: MutableFloatState,
      videoOffsetY: MutableFloatState,
      resizeMode: MutableState<Int>,
      centroid: Offset,
      pan: Offset,
      zoom: Float,
      rotation: Float,
    ) {
      // Scale is clamped to 1..4. For example, a scale of 3.0 with a zoom of 1.5 gives 4.5, which
      // is stored as 4.
      val newScale = (videoScale.floatValue * zoom).coerceIn(1f, 4f)
      videoScale.floatValue = newScale
      // The allowed offset is half of the extra size. At width 1000 and scale 2, x may range from
      // -500 to 500.
      val maxOffsetX = scope.size.width * (newScale - 1f) / 2f
      val maxOffsetY = scope.size.height * (newScale - 1f) / 2f
      // Pan is multiplied by the new scale, so a 10 px pan at scale 2 moves the video 20 px before
      // clamping.
      videoOffsetX.floatValue =
        (videoOffsetX.floatValue + videoScale.floatValue * pan.x).coerceIn(-maxOffsetX, maxOffsetX)
      videoOffsetY.floatValue =
        (videoOffsetY.floatValue + videoScale.floatValue * pan.y).coerceIn(-maxOffsetY, maxOffsetY)
      // Passing the 1.05 threshold switches FIT to ZOOM once. Nothing here switches it back.
      if (videoScale.floatValue > 1.05f && resizeMode.value == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
        resizeMode.value = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
      }
    }

    /** Apply a vertical drag to volume or brightness. */
    fun applyVerticalDrag(
      audioManager: AudioManager,
      activity: Activity?,
      boxSize: MutableState<IntSize>,
      accumulatedVolume: MutableState<Float>,
      volumeLevel: MutableState<Float>,
      showVolumeOverlay: MutableState<Boolean>,
      brightnessLevel: MutableState<Float>,
      showBrightnessOverlay: MutableState<Boolean>,
      isBrightnessDrag: Boolean,
      dragDelta: Float,
    ) {
      if (!isBrightnessDrag) {
        val maxVol =
          audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Dragging up gives a negative delta, which raises the volume. For example, with height
        // 1000, maxVol 15 and a drag of -100, the volume rises by 1.5 steps.
        val delta = -(dragDelta / boxSize.value.height) * maxVol
        accumulatedVolume.value =
          (accumulatedVolume.value + delta).coerceIn(0f, maxVol)
        // The float accumulator lets small drags add up. Truncation means the volume changes only
        // when the whole step changes, and flag 0 shows no system volume UI.
        val newVol = accumulatedVolume.value.toInt()
        if (newVol != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
        }
        volumeLevel.value = accumulatedVolume.value / maxVol
        showVolumeOverlay.value = true
      } else {
        val window = activity?.window
        val layoutParams = window?.attributes
        // A negative screenBrightness means the window follows the system setting. In that case
        // the drag starts from 0.5.
        val current = layoutParams?.screenBrightness ?: -1f
        val base = if (current < 0f) 0.5f else current
        // One full-height drag covers the whole range. For example, from 0.5 a drag of -200 on
        // height 1000 gives 0.7. The 0.01 floor keeps the screen from going fully dark.
        val newBrightness = (base + (-(dragDelta / boxSize.value.height))).coerceIn(0.01f, 1f)
        layoutParams?.screenBrightness = newBrightness
        // The attributes are assigned back to the window because changing the copy alone does not
        // apply the new brightness.
        if (activity != null) {
          window?.attributes = layoutParams
        }
        brightnessLevel.value = newBrightness
        showBrightnessOverlay.value = true
      }
    }

    /**
     * Returns `true` when the controls are visible and [offset] falls inside the
     * transport-bar exclusion zone at the bottom of the player view.
     */
    fun isInTransportZone(
      transportExclusionPx: Float,
      isControlsVisible: MutableState<Boolean>,
      boxSize: MutableState<IntSize>,
      offset: Offset,
    ): Boolean = isControlsVisible.value &&
      offset.y > (boxSize.value.height - transportExclusionPx)
  }
}
