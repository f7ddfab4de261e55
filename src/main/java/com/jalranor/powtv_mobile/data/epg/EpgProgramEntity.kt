/*
 * Room row for one guide programme, tied to a profile and channel, with start and stop times
 * stored as Long values.
 */
package com.jalranor.powtv_mobile.data.epg

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index serves queries matching profileId and channelId, then filtering or sorting
 * by start; the stop field is stored in a column named end.
 */
@Entity(tableName = "epg_programs", indices = [Index(value = ["profileId", "channelId", "start"])])
data class EpgProgramEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: String,
    val channelId: String,
    val title: String,
    val description: String? = null,
    val start: Long,
    @ColumnInfo(name = "end") val stop: Long,
    val category: String? = null,
    val subTitle: String? = null,
    val icon: String? = null,
    val rating: String? = null,
    val year: String? = null
)
