package com.jalranor.powtv_mobile.data.epg

import androidx.room.Entity

/**
 * Maps a normalized channel name to a profile's actual XMLTV channelId.
 */
@Entity(tableName = "epg_aliases", primaryKeys = ["profileId", "normalizedName"])
data class EpgChannelAliasEntity(
    val profileId: String,
    val normalizedName: String,
    val channelId: String
)
