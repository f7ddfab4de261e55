package com.jalranor.powtv_mobile.data.playback.engine

import androidx.media3.common.C
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * A [LoadErrorHandlingPolicy] that gives retryable network errors more attempts than the
 * default, while never retrying permanent failures.
 *
 * Returning [C.TIME_UNSET] as the delay means "don't retry".
 */
class ClassifierLoadErrorPolicy(
  private val isLive: Boolean,
) : DefaultLoadErrorHandlingPolicy() {
  /**
   * These counts are only minimums. A TIME_UNSET delay from getRetryDelayMsFor still ends retrying
   * before they are reached.
   */
  override fun getMinimumLoadableRetryCount(dataType: Int): Int =
    when (dataType) {
      // Manifest / playlist: a few quick retries.
      C.DATA_TYPE_MANIFEST -> 3
      // Segments / chunks: more retries, most for live streams.
      else -> if (isLive) 6 else 4
    }

  override fun getRetryDelayMsFor(errorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
    // Classifying before any backoff means permanent and provider-limit errors fail at once
    // instead of waiting out a delay.
    val category = PlayerErrorClassifier.classify(errorInfo.exception)
    // A permanent error or a provider connection cap is not retried.
    if (category.isPermanent || category == PlaybackErrorCategory.PROVIDER_LIMIT) return C.TIME_UNSET
    // A live-window miss is retried after a short constant wait.
    if (category == PlaybackErrorCategory.LIVE_WINDOW) return 500L
    // Other errors: exponential backoff (1s, 2s, 4s, 8s…) capped at 8s.
    val exponential = 1_000L * (1 shl (errorInfo.errorCount - 1))
    // errorCount starts at 1, so 1 → 1000, 3 → 4000, 5 → 16000 capped to 8000.
    return exponential.coerceAtMost(8_000L)
  }
}
