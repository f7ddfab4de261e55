package com.jalranor.powtv_mobile.data.epg

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EpgDao {
    /**
     * Rows that collide on their primary key replace the stored row rather than failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrograms(rows: List<EpgProgramEntity>)

    @Query("DELETE FROM epg_programs WHERE profileId = :profileId")
    suspend fun deleteProgramsByProfile(profileId: String)

    /**
     * Deletes up to [limit] program rows for a profile and returns how many were
     * removed.
     */
    @Query("DELETE FROM epg_programs WHERE rowid IN (SELECT rowid FROM epg_programs WHERE profileId = :profileId LIMIT :limit)")
    suspend fun deleteProgramsByProfileChunk(profileId: String, limit: Int): Int

    @Query("DELETE FROM epg_aliases WHERE profileId = :profileId")
    suspend fun deleteAliasesByProfile(profileId: String)

    /**
     * Aliases are keyed by profileId and normalizedName, so the last channelId inserted for a name
     * wins.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAliases(rows: List<EpgChannelAliasEntity>)

    @Query("SELECT * FROM epg_aliases WHERE profileId = :profileId")
    suspend fun getAliases(profileId: String): List<EpgChannelAliasEntity>

    /**
     * Several normalized names may point at one channel, so DISTINCT counts channels rather than
     * aliases.
     */
    @Query("SELECT COUNT(DISTINCT channelId) FROM epg_aliases WHERE profileId = :profileId")
    suspend fun countChannelsWithEpg(profileId: String): Int

    /**
     * Reassigns program rows from the [source] profile id to [target], e.g. from
     * a staging id to the real profile id.
     */
    @Query("UPDATE epg_programs SET profileId = :target WHERE profileId = :source")
    suspend fun movePrograms(source: String, target: String)

    /**
     * Counterpart of movePrograms for alias rows.
     */
    @Query("UPDATE epg_aliases SET profileId = :target WHERE profileId = :source")
    suspend fun moveAliases(source: String, target: String)

    /**
     * Returns any program overlapping the window. For window 100–200, a program 150–250 is
     * returned, but one ending exactly at 100 is not.
     */
    @Query("SELECT * FROM epg_programs WHERE profileId = :profileId AND channelId IN (:channelIds) AND end > :windowStart AND start < :windowEnd ORDER BY start ASC")
    suspend fun getForChannels(profileId: String, channelIds: List<String>, windowStart: Long, windowEnd: Long): List<EpgProgramEntity>

    /**
     * Null when the profile has no programs.
     */
    @Query("SELECT end FROM epg_programs WHERE profileId = :profileId ORDER BY end DESC LIMIT 1")
    suspend fun lastProgramEnd(profileId: String): Long?

    @Query("SELECT COUNT(*) FROM epg_programs WHERE profileId = :profileId")
    suspend fun countByProfile(profileId: String): Int

    /**
     * Deletes programs that ended before [beforeTime] and returns how many rows
     * were removed.
     */
    @Query("DELETE FROM epg_programs WHERE profileId = :profileId AND `end` < :beforeTime")
    suspend fun deleteOld(profileId: String, beforeTime: Long): Int

    /**
     * One meta row per profile; a new upsert replaces the earlier updatedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMeta(meta: EpgMetaEntity)

    /**
     * Null when no refresh has recorded a time for this profile.
     */
    @Query("SELECT updatedAt FROM epg_meta WHERE profileId = :profileId")
    suspend fun getUpdatedAt(profileId: String): Long?

    companion object {
        /**
         * Prefix of the profile id under which a refresh stages its rows.
         */
        const val STAGING_PREFIX = "\u0000staging:"

        // Staged rows sit under a separate profileId, so queries for the real id miss them until
        // they are moved.
        fun staging(profileId: String): String = STAGING_PREFIX + profileId
    }
}
