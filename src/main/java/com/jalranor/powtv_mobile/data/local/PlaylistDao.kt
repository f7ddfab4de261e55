/*
 * Defines every query the app runs against the playlist_items table, and Room generates the
 * implementation. Most reads, counts and clears are limited to a single profileId. Some are not:
 * the localId-keyed updates and lookups, clearAll, clearAllTmdbLogos and the cross-profile search.
 * The isFavorite and isPersonalList flags shield rows from the per-type clears. Xtream rows are
 * those with a non-empty xtreamServer. Rows with a non-empty urlTvgLogo and no server are treated
 * as extra sources. Browsing queries page either by localId or by a "first match per id" rule.
 * Search joins the playlist_items_fts table on localId.
 */
package com.jalranor.powtv_mobile.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.Flow

/**
 * Room runs the suspend methods on its own executor. The two Flow methods re-emit whenever
 * playlist_items is written, so every insert, update or delete here pushes fresh favorites and
 * personal lists to collectors.
 */
@Dao
interface PlaylistDao {
    /**
     * A row that breaks a key or unique constraint is skipped rather than failing the batch. Its
     * entry in the returned list is -1, so results line up with the input items by index.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(items: List<PlaylistItem>): List<Long>

    /**
     * Rows are matched on the entity's primary key. Items with no stored row change nothing.
     */
    @Update
    suspend fun updateItems(items: List<PlaylistItem>)

    /**
     * Ascending localId order keeps the result stable between calls. The ids can be passed back to
     * setFavoritesByIds, but only rows that still exist with those localIds will be flagged again.
     */
    @Query("SELECT localId FROM playlist_items WHERE isFavorite = 1 AND profileId = :profileId ORDER BY localId ASC")
    suspend fun getFavoriteLocalIds(profileId: String): List<Int>

    /**
     * Not profile-scoped. Returns the number of rows removed, so ids that no longer exist simply
     * add nothing to the count, and an empty list matches no rows.
     */
    @Query("DELETE FROM playlist_items WHERE localId IN (:localIds)")
    suspend fun deleteByLocalIds(localIds: List<Int>): Int

    /**
     * Removes rows of every profile, including favorites and personal-list items, and returns how
     * many were deleted.
     */
    @Query("DELETE FROM playlist_items")
    suspend fun clearAll(): Int

    // ── Profile-scoped clear operations ──
    @Query("DELETE FROM playlist_items WHERE profileId = :profileId")
    suspend fun clearProfile(profileId: String): Int

    /**
     * Favorites and personal-list rows of the type survive, so a type can be refilled without
     * losing items the user marked. For example, 100 movies with 3 favorites leave 3 rows behind.
     */
    @Query("DELETE FROM playlist_items WHERE profileId = :profileId AND streamType = :type AND isFavorite = 0 AND isPersonalList = 0")
    suspend fun clearProfileType(profileId: String, type: StreamType): Int

    /**
     * Same protection as clearProfileType, but only Xtream rows go. Rows of the type with a null
     * or empty xtreamServer are kept.
     */
    @Query("DELETE FROM playlist_items WHERE profileId = :profileId AND streamType = :type AND xtreamServer IS NOT NULL AND xtreamServer != '' AND isFavorite = 0 AND isPersonalList = 0")
    suspend fun clearXtreamProfileType(profileId: String, type: StreamType): Int

    /**
     * Delete extra-source items for a profile (non-Xtream items with a non-empty urlTvgLogo).
     */
    @Query("DELETE FROM playlist_items WHERE profileId = :profileId AND urlTvgLogo != '' AND (xtreamServer IS NULL OR xtreamServer = '')")
    suspend fun clearProfileExtraSources(profileId: String): Int

    /**
     * Sets the flag on the given rows regardless of profile. The return value counts the rows that
     * matched.
     */
    @Query("UPDATE playlist_items SET isFavorite = 1 WHERE localId IN (:localIds)")
    suspend fun setFavoritesByIds(localIds: List<Int>): Int

    /**
     * Only the flag is reset; the rows themselves stay in the table.
     */
    @Query("UPDATE playlist_items SET isFavorite = 0 WHERE profileId = :profileId")
    suspend fun clearAllFavorites(profileId: String): Int

    /**
     * Same as clearAllFavorites, but for the personal-list flag.
     */
    @Query("UPDATE playlist_items SET isPersonalList = 0 WHERE profileId = :profileId")
    suspend fun clearAllPersonalList(profileId: String): Int

    /**
     * Like setFavoritesByIds, this is keyed only by localId and ignores the profile.
     */
    @Query("UPDATE playlist_items SET isPersonalList = 1 WHERE localId IN (:localIds)")
    suspend fun setPersonalListByIds(localIds: List<Int>): Int

    /**
     * Mirrors getFavoriteLocalIds for the personal-list flag, with the same ascending localId
     * order.
     */
    @Query("SELECT localId FROM playlist_items WHERE isPersonalList = 1 AND profileId = :profileId ORDER BY localId ASC")
    suspend fun getPersonalListLocalIds(profileId: String): List<Int>

    /**
     * Room stores the Boolean as 0 or 1, which is what the isFavorite = 1 filters elsewhere
     * compare against. Returns 0 when no row has this localId.
     */
    @Query("UPDATE playlist_items SET isFavorite = :isFavorite WHERE localId = :id")
    suspend fun updateFavoriteStatus(id: Int, isFavorite: Boolean): Int

    /**
     * Single-row form of setPersonalListByIds. Returns 0 when the localId is not found.
     */
    @Query("UPDATE playlist_items SET isPersonalList = :isPersonalList WHERE localId = :id")
    suspend fun updatePersonalList(id: Int, isPersonalList: Boolean): Int

    /**
     * There is no ORDER BY, so which rows fill the limit is up to SQLite. In SQLite a negative
     * limit means no upper bound.
     */
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND profileId = :profileId LIMIT :limit")
    suspend fun getItemsByType(type: StreamType, limit: Int, profileId: String): List<PlaylistItem>

    /**
     * The group match uses plain equality, which is case-sensitive under SQLite's default
     * collation. As in getItemsByType, row choice is unordered.
     */
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND groupTitle = :group AND profileId = :profileId LIMIT :limit")
    suspend fun getItemsByTypeAndGroup(type: StreamType, group: String, limit: Int, profileId: String): List<PlaylistItem>

    /**
     * Pages are stable because of the ORDER BY on localId. For example, limit 50 with offset 100
     * returns the 101st to 150th rows of the type.
     */
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND profileId = :profileId ORDER BY localId ASC LIMIT :limit OFFSET :offset")
    suspend fun getItemsByTypePaginated(type: StreamType, limit: Int, offset: Int, profileId: String): List<PlaylistItem>

    /**
     * Same paging as getItemsByTypePaginated, restricted to one group.
     */
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND groupTitle = :group AND profileId = :profileId ORDER BY localId ASC LIMIT :limit OFFSET :offset")
    suspend fun getItemsByTypeAndGroupPaginated(type: StreamType, group: String, limit: Int, offset: Int, profileId: String): List<PlaylistItem>

    /**
     * Loads the whole profile into memory in no guaranteed order.
     */
    @Query("SELECT * FROM playlist_items WHERE profileId = :profileId")
    suspend fun getAllItems(profileId: String): List<PlaylistItem>

    /**
     * Unordered full load of one stream type for the profile.
     */
    @Query("SELECT * FROM playlist_items WHERE profileId = :profileId AND streamType = :type")
    suspend fun getAllItemsByType(type: StreamType, profileId: String): List<PlaylistItem>

    /**
     * Unordered full load of one group within a type for the profile.
     */
    @Query("SELECT * FROM playlist_items WHERE profileId = :profileId AND streamType = :type AND groupTitle = :group")
    suspend fun getAllItemsByTypeAndGroup(type: StreamType, group: String, profileId: String): List<PlaylistItem>

    /**
     * Rows with a NULL groupTitle sort ahead of named groups within each stream type, because
     * SQLite orders NULL first in ascending sorts.
     */
    @Query("SELECT * FROM playlist_items WHERE isFavorite = 1 AND profileId = :profileId ORDER BY streamType, groupTitle")
    fun getFavorites(profileId: String): Flow<List<PlaylistItem>>

    /**
     * Same ordering and re-emission behaviour as getFavorites, but filtered on the personal-list
     * flag.
     */
    @Query("SELECT * FROM playlist_items WHERE isPersonalList = 1 AND profileId = :profileId ORDER BY streamType, groupTitle")
    fun getPersonalList(profileId: String): Flow<List<PlaylistItem>>

    /**
     * All six columns are overwritten together and none of the parameters is nullable, so a caller
     * that wants to blank a field passes an empty string. Returns 0 if the row is missing.
     */
    @Query("UPDATE playlist_items SET backdropUrl = :backdropUrl, plot = :plot, cast = :cast, director = :director, genre = :genre, releaseDate = :releaseDate WHERE localId = :id")
    suspend fun updateMetadata(
        id: Int,
        backdropUrl: String,
        plot: String,
        cast: String,
        director: String,
        genre: String,
        releaseDate: String
    ): Int

    /**
     * Sets only the id column and leaves tmdbLogoUrl as it is.
     */
    @Query("UPDATE playlist_items SET tmdbId = :tmdbId WHERE localId = :id")
    suspend fun updateTmdbId(id: Int, tmdbId: Int): Int

    /**
     * Sets only the logo column for one row.
     */
    @Query("UPDATE playlist_items SET tmdbLogoUrl = :url WHERE localId = :id")
    suspend fun updateTmdbLogo(id: Int, url: String): Int

    /**
     * Clears the id and the logo together, so no row keeps a logo from a match it no longer has.
     */
    @Query("UPDATE playlist_items SET tmdbId = NULL, tmdbLogoUrl = NULL WHERE localId = :id")
    suspend fun clearTmdbMatch(id: Int): Int

    /**
     * Applies to every row of every profile. It clears tmdbId as well as the logo.
     */
    @Query("UPDATE playlist_items SET tmdbId = NULL, tmdbLogoUrl = NULL")
    suspend fun clearAllTmdbLogos(): Int

    /** Profile-scoped: counts non-Xtream items with groupTitle IS NULL for this profile. */
    @Query("SELECT COUNT(*) FROM playlist_items WHERE streamType = :type AND groupTitle IS NULL AND (xtreamServer IS NULL OR xtreamServer = '') AND profileId = :profileId")
    suspend fun countItemsAwaitingCategoryName(type: StreamType, profileId: String): Int

    /** Profile-scoped: counts items with groupTitle set (category name applied). */
    @Query("SELECT COUNT(*) FROM playlist_items WHERE groupTitle IS NOT NULL AND profileId = :profileId")
    suspend fun countItemsWithGroupTitle(profileId: String): Int

    /**
     * Bulk assign groupTitle to all items with a matching categoryId.
     * Scoped by profileId.
     */
    @Query("UPDATE playlist_items SET groupTitle = :name WHERE categoryId = :categoryId AND streamType = :type AND profileId = :profileId")
    suspend fun assignGroupTitleByCategoryId(type: StreamType, profileId: String, categoryId: String, name: String): Int

    /**
     * Get a snapshot of all lightweight DB state for a profile.
     */
    @Query("SELECT localId, id, isFavorite, isPersonalList, tmdbId, syncFingerprint, groupTitle FROM playlist_items WHERE profileId = :profileId")
    suspend fun getProfileIdentities(profileId: String): List<ItemIdentity>

    /**
     * Get lightweight DB state for a specific stream type (Xtream items only).
     */
    @Query("SELECT localId, id, isFavorite, isPersonalList, tmdbId, syncFingerprint, groupTitle FROM playlist_items WHERE streamType = :type AND profileId = :profileId AND xtreamServer IS NOT NULL AND xtreamServer != ''")
    suspend fun getXtreamIdentities(type: StreamType, profileId: String): List<ItemIdentity>

    /**
     * Get lightweight DB state for extra-source items.
     * Extra sources have urlTvgLogo != '' and no xtreamServer.
     */
    @Query("SELECT localId, id, isFavorite, isPersonalList, tmdbId, syncFingerprint, groupTitle FROM playlist_items WHERE profileId = :profileId AND urlTvgLogo != '' AND xtreamServer IS NULL")
    suspend fun getExtraSourceIdentities(profileId: String): List<ItemIdentity>

    /**
     * Total row count for the profile across all stream types.
     */
    @Query("SELECT COUNT(*) FROM playlist_items WHERE profileId = :profileId")
    suspend fun countItems(profileId: String): Int

    /**
     * Per-type row count for the profile, covering Xtream and non-Xtream rows alike.
     */
    @Query("SELECT COUNT(*) FROM playlist_items WHERE streamType = :type AND profileId = :profileId")
    suspend fun countItemsByType(type: StreamType, profileId: String): Int

    /** Count Xtream-only items of a given stream type. */
    @Query("SELECT COUNT(*) FROM playlist_items WHERE profileId = :profileId AND streamType = :type AND xtreamServer IS NOT NULL AND xtreamServer != ''")
    suspend fun countXtreamItemsByType(type: StreamType, profileId: String): Int

    /**
     * Raw SQL query returning playlist items.
     *
     * Usage: rawQueryItems(SimpleSQLiteQuery("SELECT ... FROM playlist_items WHERE profileId IN (...)"))
     */
    @RawQuery
    suspend fun rawQueryItems(query: SupportSQLiteQuery): List<PlaylistItem>

    /**
     * Raw SQL count query.
     *
     * Usage: rawQueryCount(SimpleSQLiteQuery("SELECT COUNT(*) FROM playlist_items WHERE ..."))
     */
    @RawQuery
    suspend fun rawQueryCount(query: SupportSQLiteQuery): Int

    /**
     * Null and empty titles are dropped. The sort is byte order, so "Zoo" comes before "action".
     */
    @Query("SELECT DISTINCT groupTitle FROM playlist_items WHERE streamType = :type AND groupTitle IS NOT NULL AND groupTitle != '' AND profileId = :profileId ORDER BY groupTitle")
    suspend fun getDistinctGroupsByType(type: StreamType, profileId: String): List<String>

    // Ordered variants — ORDER BY localId ASC with LIMIT
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND profileId = :profileId ORDER BY localId ASC LIMIT :limit")
    suspend fun getItemsByTypeOrdered(type: StreamType, limit: Int, profileId: String): List<PlaylistItem>

    /**
     * Same rows as getItemsByTypeAndGroup, but the limit cuts in ascending localId order.
     */
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND groupTitle = :group AND profileId = :profileId ORDER BY localId ASC LIMIT :limit")
    suspend fun getItemsByTypeAndGroupOrdered(type: StreamType, group: String, limit: Int, profileId: String): List<PlaylistItem>

    // Ordered paginated variants — ORDER BY localId ASC with LIMIT/OFFSET
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND profileId = :profileId ORDER BY localId ASC LIMIT :limit OFFSET :offset")
    suspend fun getItemsByTypeOrderedPaginated(type: StreamType, limit: Int, offset: Int, profileId: String): List<PlaylistItem>

    /**
     * Offset-based paging inside one group, in localId order.
     */
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND groupTitle = :group AND profileId = :profileId ORDER BY localId ASC LIMIT :limit OFFSET :offset")
    suspend fun getItemsByTypeAndGroupOrderedPaginated(type: StreamType, group: String, limit: Int, offset: Int, profileId: String): List<PlaylistItem>

    // Full-dataset variants (no LIMIT/OFFSET)
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND profileId = :profileId ORDER BY localId ASC")
    suspend fun getAllItemsByTypeOrdered(type: StreamType, profileId: String): List<PlaylistItem>

    /**
     * No limit, so the whole category is loaded in localId order.
     */
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND groupTitle = :group AND profileId = :profileId ORDER BY localId ASC")
    suspend fun getAllItemsByTypeAndGroupOrdered(type: StreamType, group: String, profileId: String): List<PlaylistItem>

    // Lightweight query — only logo URLs instead of full PlaylistItem rows.
    @Query("SELECT urlTvgLogo FROM playlist_items WHERE streamType = :type AND profileId = :profileId")
    suspend fun getLogoUrls(type: StreamType, profileId: String): List<String>

    // ── Pagination ordered by id with first-match logic ──
    // "First match" logic: only show an item if its localId is the MIN(localId) for
    // its id — eliminates duplicate id values in the display.

    // ORDER BY id ASC — first match wins for duplicates
    @Query("""
        SELECT * FROM playlist_items
        WHERE streamType = :type AND groupTitle IS NOT NULL
          AND id IS NOT NULL AND id != ''
          AND profileId = :profileId
          AND localId = (
            SELECT MIN(localId) FROM playlist_items p2
            WHERE p2.id = playlist_items.id
              AND p2.streamType = :type AND p2.groupTitle IS NOT NULL
              AND p2.profileId = :profileId
          )
        ORDER BY id ASC LIMIT :limit OFFSET :offset
    """)
    /**
     * Each id appears once: only the row with the smallest localId among grouped rows of the same
     * type and profile is kept. For example, localIds 5 "a", 9 "a" and 12 "b" yield 5 and 12.
     * Since id is text, "10" sorts before "9". Offsets count the deduplicated rows.
     */
    suspend fun getItemsByTypeOrderedAscPaginated(type: StreamType, limit: Int, offset: Int, profileId: String): List<PlaylistItem>

    // Exclude specific groups — same first-match logic
    @Query("""
        SELECT * FROM playlist_items
        WHERE streamType = :type AND groupTitle IS NOT NULL AND groupTitle NOT IN (:excludedGroups)
          AND id IS NOT NULL AND id != ''
          AND profileId = :profileId
          AND localId = (
            SELECT MIN(localId) FROM playlist_items p2
            WHERE p2.id = playlist_items.id
              AND p2.streamType = :type AND p2.groupTitle IS NOT NULL
              AND p2.profileId = :profileId
          )
        ORDER BY id ASC LIMIT :limit OFFSET :offset
    """)
    /**
     * The exclusion is not applied inside the subquery. If the smallest-localId row for an id sits
     * in an excluded group, that id disappears entirely, even when another copy lies in a kept
     * group. An empty exclusion list excludes nothing.
     */
    suspend fun getItemsByTypeOrderedAscPaginatedExcluding(type: StreamType, excludedGroups: List<String>, limit: Int, offset: Int, profileId: String): List<PlaylistItem>

    // Category-filtered ascending — same first-match logic
    @Query("""
        SELECT * FROM playlist_items
        WHERE streamType = :type AND groupTitle = :group
          AND id IS NOT NULL AND id != ''
          AND profileId = :profileId
          AND localId = (
            SELECT MIN(localId) FROM playlist_items p2
            WHERE p2.id = playlist_items.id
              AND p2.streamType = :type AND p2.groupTitle = :group
              AND p2.profileId = :profileId
          )
        ORDER BY id ASC LIMIT :limit OFFSET :offset
    """)
    /**
     * The subquery is also limited to the group, so deduplication happens inside the group only.
     * An id filed under two groups shows up in each group's listing.
     */
    suspend fun getItemsByTypeAndGroupOrderedAscPaginated(type: StreamType, group: String, limit: Int, offset: Int, profileId: String): List<PlaylistItem>

    /**
     * No deduplication is applied: every row sharing a requested tmdbId is returned, in no
     * guaranteed order.
     */
    @Query("SELECT * FROM playlist_items WHERE tmdbId IN (:tmdbIds) AND streamType = :type AND profileId = :profileId")
    suspend fun getItemsByTmdbIds(profileId: String, type: StreamType, tmdbIds: List<Int>): List<PlaylistItem>

    /**
     * Not profile-scoped. Unknown ids are skipped, and the result order need not follow the input
     * list.
     */
    @Query("SELECT * FROM playlist_items WHERE localId IN (:ids)")
    suspend fun getItemsByIds(ids: List<Int>): List<PlaylistItem>

    /**
     * Returns null when no row has this localId.
     */
    @Query("SELECT * FROM playlist_items WHERE localId = :id")
    suspend fun getItemByLocalId(id: Int): PlaylistItem?

    /**
     * Scoped search: queries only items of a specific streamType via FTS4 MATCH.
     */
    @Query("""
        SELECT item.* FROM playlist_items AS item
        INNER JOIN playlist_items_fts AS fts
        ON item.localId = fts.localId
        WHERE item.streamType = :type AND playlist_items_fts MATCH :query
        AND item.profileId = :profileId
        ORDER BY LENGTH(item.plot) ASC LIMIT :limit
    """)
    /**
     * The query string uses FTS4 MATCH syntax, so operators such as "*" or quotes are interpreted,
     * and a malformed expression raises an SQLite error. Shorter plots rank first, and a NULL plot
     * gives a NULL length, which sorts ahead of all others.
     */
    suspend fun searchByType(type: StreamType, query: String, limit: Int, profileId: String): List<PlaylistItem>

    /**
     * Cross-profile search: searches all profiles' items via FTS4 MATCH.
     */
    @Query("""
        SELECT item.* FROM playlist_items AS item
        INNER JOIN playlist_items_fts AS fts
        ON item.localId = fts.localId
        WHERE item.streamType = :type AND playlist_items_fts MATCH :query
        ORDER BY LENGTH(item.plot) ASC LIMIT :limit
    """)
    /**
     * Without a profile filter, the same title held by several profiles comes back once per
     * profile, all sharing the one limit.
     */
    suspend fun searchByTypeAcrossProfiles(type: StreamType, query: String, limit: Int): List<PlaylistItem>

    /**
     * Multi-type search: queries grouped items across all stream types of a profile.
     */
    @Query("""
        SELECT i.* FROM playlist_items AS i
        INNER JOIN playlist_items_fts AS fts
        ON i.localId = fts.localId
        WHERE playlist_items_fts MATCH :query
        AND i.profileId = :profileId AND i.groupTitle IS NOT NULL
        ORDER BY LENGTH(i.plot) ASC LIMIT :limit
    """)
    /**
     * Spans every stream type but skips rows without a groupTitle. Duplicate ids are not
     * collapsed.
     */
    suspend fun searchAll(query: String, limit: Int, profileId: String): List<PlaylistItem>

    // Most recently added items first (highest localId)
    @Query("SELECT * FROM playlist_items WHERE streamType = :type AND profileId = :profileId ORDER BY localId DESC LIMIT :limit")
    suspend fun getRecentByType(type: StreamType, limit: Int, profileId: String): List<PlaylistItem>

    // Grouped items ordered by id, first match wins for duplicates
    @Query("""
        SELECT * FROM playlist_items
        WHERE streamType = :type AND groupTitle IS NOT NULL
          AND id IS NOT NULL AND id != ''
          AND profileId = :profileId
          AND localId = (
            SELECT MIN(localId) FROM playlist_items p2
            WHERE p2.id = playlist_items.id AND p2.streamType = :type
              AND p2.profileId = :profileId
          )
        ORDER BY id ASC LIMIT :limit
    """)
    /**
     * Rows are ordered by id text, not by any score. The subquery ignores groupTitle: if the
     * lowest localId for an id has a NULL groupTitle, the outer filter rejects that row and the id
     * is dropped.
     */
    suspend fun getTopRatedByType(type: StreamType, limit: Int, profileId: String): List<PlaylistItem>

    // Items with a plot; the last occurrence (MAX(localId)) wins for duplicates.
    // COALESCE makes NULL plots count as empty.
    @Query("""
        SELECT * FROM playlist_items
        WHERE streamType = :type AND groupTitle IS NOT NULL
          AND id IS NOT NULL AND id != ''
          AND LENGTH(COALESCE(plot, '')) > 0
          AND profileId = :profileId
          AND localId = (
            SELECT MAX(localId) FROM playlist_items p2
            WHERE p2.id = playlist_items.id AND p2.streamType = :type
              AND p2.profileId = :profileId
          )
        ORDER BY id ASC LIMIT :limit OFFSET :offset
    """)
    /**
     * The plot check is only in the outer query. With localId 3 "x" having a plot and localId 8
     * "x" having a NULL plot, MAX picks 8, which fails the check, so "x" is left out.
     */
    suspend fun getItemsByTypeTopRatedPaginated(type: StreamType, limit: Int, offset: Int, profileId: String): List<PlaylistItem>

    /**
     * Group-limited form of the query above. Its subquery takes the newest copy within the group,
     * and that copy must have a non-empty plot for the id to appear.
     */
    @Query("""
        SELECT * FROM playlist_items
        WHERE streamType = :type AND groupTitle = :group AND id IS NOT NULL AND id != ''
          AND LENGTH(COALESCE(plot, '')) > 0
          AND profileId = :profileId
          AND localId = (
            SELECT MAX(localId) FROM playlist_items p2
            WHERE p2.id = playlist_items.id AND p2.streamType = :type
              AND p2.groupTitle = :group AND p2.profileId = :profileId
          )
        ORDER BY id ASC LIMIT :limit OFFSET :offset
    """)
    /**
     * Gives rows with a NULL or empty profileId to the given profile and returns how many moved.
     * Once no such rows remain, further calls return 0.
     */
    suspend fun getItemsByTypeAndGroupTopRatedPaginated(type: StreamType, group: String, limit: Int, offset: Int, profileId: String): List<PlaylistItem>

    // ── One-time legacy data migration ──
    // Assigns items saved without a profile to the given profile.
    @Query("UPDATE playlist_items SET profileId = :newProfileId WHERE profileId IS NULL OR profileId = ''")
    suspend fun migrateLegacyData(newProfileId: String): Int

}
