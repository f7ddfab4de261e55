/*
 * Sort comparator that moves decoders whose name contains "realtek", in any letter case, after all
 * other decoders.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo

/** Orders decoders so that Realtek ones come last. */
class RealtekLastComparator<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    // Every element must be a MediaCodecInfo, or this cast throws ClassCastException.
    val aMediaCodec = a as MediaCodecInfo
    val isARealtek = aMediaCodec.name.contains("realtek", ignoreCase = true)
    val bMediaCodec = b as MediaCodecInfo
    val isBRealtek = bMediaCodec.name.contains("realtek", ignoreCase = true)
    // false sorts before true, so non-Realtek decoders come first. Ties return 0, which lets a
    // stable sort keep the original order within each group.
    return compareValues(isARealtek, isBRealtek)
  }
}
