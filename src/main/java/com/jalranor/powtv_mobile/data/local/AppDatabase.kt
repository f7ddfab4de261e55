/*
 * Registers the Room database for the playlist and EPG tables, including the full-text index table
 * kept alongside playlist items. Callers reach the data only through the two DAO accessors
 * declared here, whose implementations Room generates.
 */
package com.jalranor.powtv_mobile.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.jalranor.powtv_mobile.data.epg.EpgDao
import com.jalranor.powtv_mobile.data.epg.EpgChannelAliasEntity
import com.jalranor.powtv_mobile.data.epg.EpgMetaEntity
import com.jalranor.powtv_mobile.data.epg.EpgProgramEntity
import com.jalranor.powtv_mobile.data.model.PlaylistItem

@Database(
    entities = [
        PlaylistItem::class, PlaylistItemFts::class,
        EpgProgramEntity::class, EpgChannelAliasEntity::class, EpgMetaEntity::class,
    ],
    version = 26,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun playlistDao(): PlaylistDao
    abstract fun epgDao(): EpgDao
}
