/*
 * Joins four channel lists into one flat list.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * The result keeps the argument order and each list's own order, and duplicates across lists stay.
 */
internal fun mergeVisibleChannels(
    any: List<PlaylistItem>,
    visibleTrimmed: List<PlaylistItem>,
    vodChannels: List<PlaylistItem>,
    seriesChannels: List<PlaylistItem>,
): List<PlaylistItem> = any + visibleTrimmed + vodChannels + seriesChannels
