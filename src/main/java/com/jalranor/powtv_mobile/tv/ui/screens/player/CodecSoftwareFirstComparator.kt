package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo

/**
 * Orders decoders so that software-only ones come before hardware-backed ones.
 */
class CodecSoftwareFirstComparator : Comparator<MediaCodecInfo> {
    /**
     * Software-only decoders map to 0 and hardware ones to 1, so an ascending sort puts software
     * first.
     */
    override fun compare(first: MediaCodecInfo, second: MediaCodecInfo): Int =
        compareValues(if (!first.softwareOnly) 1 else 0, if (!second.softwareOnly) 1 else 0)
}
