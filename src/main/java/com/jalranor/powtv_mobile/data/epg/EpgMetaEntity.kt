/*
 * Stores one row per profile with the time its guide data was last updated.
 */
package com.jalranor.powtv_mobile.data.epg

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "epg_meta")
data class EpgMetaEntity(
    @PrimaryKey val profileId: String,
    val updatedAt: Long
)
