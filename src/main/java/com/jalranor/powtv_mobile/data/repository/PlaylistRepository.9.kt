package com.jalranor.powtv_mobile.data.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class PlaylistRepository @Inject constructor(
    internal val playlistDao: PlaylistDao,
    private val appDatabase: AppDatabase,
    private val matcher: PlaylistMatcher
) {
    @Volatile private var searchIndexChecked = false
    @Volatile private var searchIndexHealthy = false

    private fun buildFtsMatch(title: String, conjunctive: Boolean): String? {
        val tokens = extractSearchTokens(title).map { token ->
            token.filter { it.isLetterOrDigit() }
        }.filter { it.length >= 2 }
        if (tokens.isEmpty()) return null
        return if (conjunctive) {
            // Space-separated terms must all match; each token gets "*" for prefix matching.
            tokens.joinToString(" ") { "$it*" }
        } else {
            tokens.joinToString(" OR ") { "$it*" }
        }
    }

    // Checks the FTS index once; rebuilds it when it is empty while items exist.
    private suspend fun ensureSearchIndex() {
        if (searchIndexChecked) return
        // Set before the check so it runs at most once; if it throws, the index stays marked
        // unhealthy and is not retried.
        searchIndexChecked = true
        searchIndexHealthy = runCatching {
            val ftsCount = playlistDao.rawQueryCount(
                SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items_fts`")
            )
            val itemCount = playlistDao.rawQueryCount(
                SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items`")
            )
            if (ftsCount == 0 && itemCount > 0) {
                // The SQLite FTS 'rebuild' command repopulates the index from its content table;
                // the recount confirms it now holds rows.
                appDatabase.openHelper.writableDatabase
                    .execSQL("INSERT INTO `playlist_items_fts`(`playlist_items_fts`) VALUES('rebuild')")
                playlistDao.rawQueryCount(
                    SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items_fts`")
                ) > 0
            } else {
                // An empty item table counts as healthy, since an empty index is then expected.
                itemCount == 0 || ftsCount > 0
            }
        }.getOrDefault(false)
    }

    /**
     * Cross-profile reverse lookup: finds items with a matching title in other profiles,
     * excluding the item with [excludeLocalId]. Returns an empty list when nothing matches.
     */
    suspend fun findAlternateSourcesAcrossProfiles(
        type: StreamType,
        titleOrName: String,
        excludeLocalId: Int,
        preferLanguage: String? = null,
        year: Int? = null,
        limit: Int = 30
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        // A wide pool of 600 is fetched so that strict filtering still leaves enough results
        // before [limit] applies.
        val candidatePool = searchCandidatesAcrossProfiles(type, titleOrName, limit = 600)
            .filter { it.localId != excludeLocalId }

        val normalizedQuery = matcher.normalizeTitle(titleOrName)
        val queryYear = year ?: matcher.extractYear(titleOrName)

        val scored = candidatePool
            .asSequence()
            .filter { candidate ->
                val expected = queryYear ?: return@filter true
                // A candidate with no detectable year is kept rather than rejected.
                val candidateYear = matcher.extractYear(candidate.releaseDate ?: candidate.name)
                candidateYear == null || candidateYear == expected
            }
            .map { candidate ->
                val score = matcher.similarityScore(
                    normalizedQuery,
                    matcher.normalizeTitle(candidate.name)
                )
                candidate to score
            }
            .filter { (candidate, score) ->
                val candTokens = matcher.normalizeTitle(candidate.name)
                    .split(" ").filter { it.isNotBlank() && it.length > 2 }.toSet()
                val needed = normalizedQuery
                    .split(" ").filter { it.isNotBlank() && it.length > 2 }.toSet()
                val overlap = candTokens.intersect(needed).size
                // Needs a score of at least 0.75 plus token overlap: all needed tokens when there
                // are one or two, otherwise 70% rounded down, e.g. 5 tokens need 3.
                score >= 0.75f &&
                    overlap >= when {
                        needed.isEmpty() -> 0
                        needed.size == 1 -> 1
                        needed.size == 2 -> 2
                        else -> (needed.size * 0.7).toInt()
                    }
            }
            .sortedWith(
                compareByDescending<Pair<PlaylistItem, Float>> { it.second }
                    .thenByDescending { languageRank(it.first, preferLanguage) }
            )
            .take(limit)
            .map { it.first }
            .toList()

        scored
    }

    private fun extractSearchTokens(title: String): List<String> {
        val normalized = matcher.normalizeTitle(title)
        val words = normalized.split(" ")
            .filter { it.isNotBlank() && it.toIntOrNull() == null }
        // Numbers are dropped and words of 4+ characters preferred, falling back to 2+; at most
        // the 4 longest distinct words are kept.
        val preferred = words.filter { it.length >= 4 }
            .ifEmpty { words.filter { it.length >= 2 } }
        return preferred.distinct().sortedByDescending { it.length }.take(4)
    }

    suspend fun updateMetadata(
        localId: Int,
        backdropUrl: String?,
        plot: String?,
        cast: String?,
        director: String?,
        genre: String?,
        releaseDate: String?
    ) = withContext(Dispatchers.IO) {
        // Text fields are cut to fixed maximum lengths before storage.
        playlistDao.updateMetadata(
            localId = localId,
            backdropUrl = backdropUrl?.take(8192),
            plot = plot?.take(40000),
            cast = cast?.take(40000),
            director = director?.take(40000),
            genre = genre?.take(40000),
            releaseDate = releaseDate?.take(8192)
        )
    }

    companion object
}
