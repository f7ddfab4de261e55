/*
 * Holds one PlaylistItem together with a sourceName string.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

data class ChannelAlternate(val item: PlaylistItem, val sourceName: String)
