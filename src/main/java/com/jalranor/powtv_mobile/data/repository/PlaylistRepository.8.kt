package com.jalranor.powtv_mobile.data.repository

import android.util.Log
import androidx.sqlite.db.SimpleSQLiteQuery
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlaylistRepository @Inject constructor(
    internal val playlistDao: PlaylistDao,
    private val appDatabase: AppDatabase
) {

    // ── Index FTS corrompu ────────────────────────────────────────────────────

    @Volatile private var searchIndexHealthy = false

    /**
     * Rebuild l'index FTS si playlist_items est non vide mais playlist_items_fts
     * est vide.
     * Retourne true si une réparation a été lancée.
     * Cooldown de 30s entre deux tentatives.
     */
    @Volatile private var lastIndexRepairMs = 0L
    private suspend fun maybeRepairSearchIndex(): Boolean =
        try {
            val now = System.currentTimeMillis()
            if (now - lastIndexRepairMs < 30_000L) {
                false
            } else {
                val ftsCount = playlistDao.rawQueryCount(
                    SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items_fts`")
                )
                val totalCount = playlistDao.rawQueryCount(
                    SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items`")
                )
                if (ftsCount == 0 && totalCount > 0) {
                    // The timestamp is set only when a rebuild runs, so the 30 s cooldown applies
                    // only after a repair. Calls that find the index healthy re-count both tables
                    // every time.
                    lastIndexRepairMs = now
                    appDatabase.openHelper.writableDatabase
                        .execSQL("INSERT INTO `playlist_items_fts`(`playlist_items_fts`) VALUES('rebuild')")
                    searchIndexHealthy = true
                    Log.w("PlaylistRepository", "Index FTS vide réparé (rebuild) — itemCount=$totalCount")
                    true
                } else {
                    false
                }
            }
        } catch (e: Throwable) { false }

    // ── Recherche candidats (fallback + pre-filter LIKE) ─────────────────────

    private suspend fun searchCandidatesLike(
        type: StreamType,
        title: String,
        limit: Int,
        profileId: String
    ): List<PlaylistItem> {
        val tokens = extractSearchTokens(title)
        if (tokens.isEmpty()) return emptyList()

        val merged = linkedMapOf<Int, PlaylistItem>()
        for (token in tokens) {
            val candidates = playlistDao.searchByType(type, token, limit, profileId)
            // putIfAbsent keeps the first copy of each localId, so earlier tokens decide the
            // order.
            candidates.forEach { merged.putIfAbsent(it.localId, it) }
            // The limit is checked after a whole token's batch, so the result can exceed it. With
            // limit 10, 8 hits from the first token plus 10 new ones gives 18.
            if (merged.size >= limit) break
        }
        return merged.values.toList()
    }

    private suspend fun searchCandidatesAcrossProfiles(
        type: StreamType,
        title: String,
        limit: Int
    ): List<PlaylistItem> {
        ensureSearchIndex()
        if (!searchIndexHealthy) return searchCandidatesAcrossProfilesLike(type, title, limit)

        // Pre-filter FTS : candidats cross-profiles via MATCH (tous les tokens).
        val matchQuery = buildFtsMatch(title, conjunctive = true)
        if (matchQuery != null) {
            val prefiltered = runCatching {
                playlistDao.rawQueryItems(SimpleSQLiteQuery(
                    "SELECT p.* FROM `playlist_items` p " +
                    "WHERE p.`localId` IN (SELECT `docid` FROM `playlist_items_fts` WHERE `playlist_items_fts` MATCH ?) " +
                    "AND p.`streamType` = ? " +
                    "ORDER BY p.`name` LIMIT ?",
                    arrayOf(matchQuery, type.name, limit)
                ))
            }.getOrNull()
            if (!prefiltered.isNullOrEmpty()) return prefiltered
        }

        // No usable token means an empty result, without trying LIKE.
        val fallbackMatch = buildFtsMatch(title, conjunctive = false) ?: return emptyList()
        return try {
            playlistDao.rawQueryItems(SimpleSQLiteQuery(
                "SELECT p.* FROM `playlist_items` p " +
                "WHERE p.`localId` IN (SELECT `docid` FROM `playlist_items_fts` WHERE `playlist_items_fts` MATCH ?) " +
                "AND p.`streamType` = ? " +
                "ORDER BY p.`name` LIMIT ?",
                arrayOf(fallbackMatch, type.name, limit)
            ))
        } catch (e: Throwable) {
            // If the any-token MATCH fails, the per-token LIKE search is used.
            searchCandidatesAcrossProfilesLike(type, title, limit)
        }
    }

    private suspend fun searchCandidatesAcrossProfilesLike(
        type: StreamType,
        title: String,
        limit: Int
    ): List<PlaylistItem> {
        val tokens = extractSearchTokens(title)
        if (tokens.isEmpty()) return emptyList()

        val merged = linkedMapOf<Int, PlaylistItem>()
        for (token in tokens) {
            val candidates = playlistDao.searchByTypeAcrossProfiles(type, token, limit)
            candidates.forEach { merged.putIfAbsent(it.localId, it) }
            if (merged.size >= limit) break
        }
        return merged.values.toList()
    }

    companion object
}
