package com.jalranor.powtv_mobile.data.repository

import androidx.sqlite.db.SimpleSQLiteQuery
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
    private val matcher: PlaylistMatcher
) {
    @Volatile private var searchIndexHealthy: Boolean = false

    companion object

    suspend fun findAlternateSources(
        type: StreamType,
        titleOrName: String,
        excludeLocalId: Int,
        preferLanguage: String,
        year: Int?,
        limit: Int
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        val profileId = getProfileId()
        // 400 rows are fetched so that enough remain after the year, score and overlap filters cut
        // them to limit.
        val candidatePool = searchCandidates(type, titleOrName, limit = 400, profileId = profileId)
            .filter { it.localId != excludeLocalId }

        val normalizedQuery = matcher.normalizeTitle(titleOrName)
        val targetYear = year ?: matcher.extractYear(titleOrName)

        return@withContext candidatePool
            .filter { item ->
                val candidateYear = matcher.extractYear(item.releaseDate ?: item.name)
                // A candidate is dropped only when both years are known and differ. A missing year
                // on either side keeps it.
                targetYear == null || candidateYear == null || targetYear == candidateYear
            }
            .map { item ->
                item to matcher.similarityScore(normalizedQuery, matcher.normalizeTitle(item.name))
            }
            .filter { (item, score) ->
                // Significant words (longer than two characters) of the query must mostly appear in the candidate
                val queryTokens = normalizedQuery.split(" ")
                    .filter { it.isNotBlank() && it.length > 2 }
                    .toSet()
                val candidateTokens = matcher.normalizeTitle(item.name).split(" ")
                    .filter { it.isNotBlank() && it.length > 2 }
                    .toSet()
                val overlap = queryTokens.intersect(candidateTokens).size
                // Example: five significant query words need int(5 × 0.7) = 3 shared words, and
                // three words need 2. Two words must both appear, and an empty set needs none.
                val requiredOverlap = when {
                    queryTokens.isEmpty() -> 0
                    queryTokens.size == 1 -> 1
                    queryTokens.size == 2 -> 2
                    else -> (queryTokens.size * 0.7).toInt()
                }
                // Both the 0.75 similarity floor and the word overlap must pass.
                score >= 0.75f && overlap >= requiredOverlap
            }
            .sortedWith(
                compareByDescending<Pair<PlaylistItem, Float>> { it.second }
                    .thenByDescending { matcher.languageMatches(it.first.name, preferLanguage) }
            )
            .take(limit)
            .map { it.first }
    }

    private suspend fun searchCandidates(
        type: StreamType,
        title: String,
        limit: Int,
        profileId: String
    ): List<PlaylistItem> {
        ensureSearchIndex()
        if (!searchIndexHealthy) {
            return searchCandidatesLike(type, title, limit, profileId)
        }
        // FTS MATCH can throw; the match expression is passed as a parameter. Retry with OR semantics, then LIKE fallback.
        suspend fun run(query: String): List<PlaylistItem> {
            val sql = buildString {
                append("SELECT p.* FROM `playlist_items` p ")
                append("WHERE p.`localId` IN (SELECT `docid` FROM `playlist_items_fts` WHERE `playlist_items_fts` MATCH ?) ")
                append("AND p.`streamType` = ? AND p.`profileId` = ? ")
                append("ORDER BY p.`name` LIMIT ?")
            }
            // The arguments must follow the order of the ? placeholders: match expression, stream
            // type, profile, limit.
            return playlistDao.rawQueryItems(SimpleSQLiteQuery(sql, arrayOf(query, type.name, profileId, limit)))
        }
        val primaryQuery = buildFtsMatch(title, conjunctive = true)
        if (primaryQuery != null) {
            // A thrown MATCH error or an empty result falls through to the OR query.
            val primary = runCatching { run(primaryQuery) }.getOrNull() ?: emptyList()
            if (primary.isNotEmpty()) return primary
        }
        // If no OR expression can be built, the LIKE fallback is never tried.
        val relaxed = buildFtsMatch(title, conjunctive = false) ?: return emptyList()
        val relaxedResults = runCatching { run(relaxed) }.getOrElse {
            // MATCH failed — fall back to LIKE instead of failing the whole search.
            return searchCandidatesLike(type, title, limit, profileId)
        }
        if (relaxedResults.isNotEmpty()) return relaxedResults
        // Index looks empty — attempt to repair once, then give up.
        if (!maybeRepairSearchIndex()) return emptyList()
        return runCatching { run(relaxed) }.getOrElse { searchCandidatesLike(type, title, limit, profileId) }
    }
}
