package com.jalranor.powtv_mobile.data.playback.engine

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.VideoRendererEventListener
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory
import java.util.ArrayList

/**
 * FFmpeg renderer factory that keeps the FFmpeg extension for audio only: video renderers are
 * built with extension renderers turned off, so video is decoded by Media3's MediaCodec renderers.
 */
class AudioOnlyFfmpegRenderersFactory(context: Context) : NextRenderersFactory(context) {
  /**
   * Only the video path is overridden, so audio renderers keep the factory's extension mode. The
   * caller's extensionRendererMode is ignored here, so no configured mode can bring back an FFmpeg
   * video decoder.
   */
  override fun buildVideoRenderers(
    context: Context,
    extensionRendererMode: Int,
    mediaCodecSelector: MediaCodecSelector,
    enableDecoderFallback: Boolean,
    eventHandler: Handler,
    eventListener: VideoRendererEventListener,
    allowedVideoJoiningTimeMs: Long,
    out: ArrayList<Renderer>,
  ) {
    // Extension mode 0 (off): no FFmpeg video renderer is added.
    super.buildVideoRenderers(
      context,
      0,
      mediaCodecSelector,
      enableDecoderFallback,
      eventHandler,
      eventListener,
      allowedVideoJoiningTimeMs,
      out,
    )
  }
}
