package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.util.ChannelVariantGrouper

/**
 * One representative [PlaylistItem] per group of channel variants, taken over
 * the whole [raw] list. This is what the launcher picker shows.
 */
internal suspend fun representativeChannels(raw: List<PlaylistItem>): List<PlaylistItem> =
    ChannelVariantGrouper.group(raw).representatives
