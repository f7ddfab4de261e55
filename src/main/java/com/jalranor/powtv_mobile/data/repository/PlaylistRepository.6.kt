package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import java.util.LinkedHashSet
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Requêtes du DAO exécutées sur le dispatcher IO, avec un cache des correspondances par titre.
 */
@Singleton
class PlaylistRepository @Inject constructor(
    internal val playlistDao: PlaylistDao
) {
    private val MAX_CORRESPONDANCES: Int

    /**
     * Shared by the singleton across coroutines, so concurrent access must be safe. Two callers
     * may still compute the same key, and the last write wins.
     */
    private val cacheCorrespondances =
        ConcurrentHashMap<String, Optional<PlaylistItem>>()

    // ---------- Logos ----------
    suspend fun getLogoUrls(type: StreamType, profileId: String?): List<String> = withContext(Dispatchers.IO) {
        val urls = playlistDao.getLogoUrls(type, profileId)
        urls
    }

    // ---------- Chargement catégorie ----------
    suspend fun getItems(
        type: StreamType,
        category: String,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        playlistDao.getItems(type, category, profileId)
    }

    suspend fun getItemsPaginated(
        type: StreamType,
        category: String,
        limit: Int,
        offset: Int,
        order: String,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        playlistDao.getItemsPaginated(type, category, limit, offset, order, profileId)
    }

    suspend fun getItemsLimited(
        type: StreamType,
        category: String,
        limit: Int,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        playlistDao.getItemsLimited(type, category, limit, profileId)
    }

    suspend fun getRecentlyAdded(
        type: StreamType,
        limit: Int = 10,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        playlistDao.getRecentlyAdded(type, limit, profileId)
    }

    suspend fun getTopRated(
        type: StreamType,
        limit: Int = 10,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        playlistDao.getTopRated(type, limit, profileId)
    }

    // ---------- Recherche ----------
    suspend fun search(
        query: String,
        type: StreamType,
        limit: Int = 200
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        playlistDao.search(query, type, limit)
    }

    // ---------- Détail ----------
    suspend fun getItem(localId: Int): PlaylistItem? = withContext(Dispatchers.IO) {
        playlistDao.getItemByLocalId(localId)
    }

    // Récupération batch
    suspend fun getItemsByIds(ids: List<Int>): List<PlaylistItem> = withContext(Dispatchers.IO) {
        // An empty list returns without a DAO call, and duplicate ids are sent once.
        if (ids.isEmpty()) emptyList() else playlistDao.getItemsByLocalIds(ids.distinct())
    }

    // Exacte par TMDB (optionnelle filtrée par profil si besoin)
    suspend fun getItemsByTmdbIds(
        type: StreamType,
        tmdbIds: List<Int>,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        if (tmdbIds.isEmpty()) emptyList()
        else playlistDao.getItemsByTmdbIdsForProfile(type, tmdbIds.distinct(), profileId)
    }

    // Meilleure correspondance par titre (optionnelle filtrée par profil si besoin)
    suspend fun findBestMatchByTitle(
        type: StreamType,
        title: String,
        preferLanguage: String? = "EN",
        year: Int? = null,
        profileId: String? = null,
        tmdbId: Int? = null,
        strictYear: Boolean = false
    ): PlaylistItem? = withContext(Dispatchers.IO) {
        playlistDao.findBestMatchByTitleForProfile(
            type = type,
            profileId = profileId,
            title = title,
            tmdbId = tmdbId,
            preferLanguage = preferLanguage,
            year = year,
            strictYear = strictYear
        )
    }

    // Essaie chaque titre distinct (insensible à la casse) et met le résultat en cache, même absent
    suspend fun findBestMatchByAnyTitle(
        type: StreamType,
        titles: List<String>,
        preferLanguage: String? = "EN",
        year: Int? = null,
        profileId: String? = null,
        tmdbId: Int? = null,
        strictYear: Boolean = false
    ): PlaylistItem? {
        // Fields are joined with the unit separator so neighbouring values cannot run together
        // into the same key. When tmdbId is set, the titles are left out, so every title list for
        // that id shares one cached result. Titles go in raw and in order, so reordering or
        // recasing them gives a different key.
        val cacheKey = buildString {
            append(profileId ?: "")
            append('\u001F')
            append(type.name)
            append('\u001F')
            append(tmdbId?.toString() ?: titles.joinToString(separator = "|"))
            append('\u001F')
            append(year?.toString() ?: "")
            append('\u001F')
            append(preferLanguage ?: "")
            append('\u001F')
            append(strictYear)
        }

        // An empty Optional records an earlier miss, so null is returned without querying again.
        // Optional is used because ConcurrentHashMap rejects null values.
        cacheCorrespondances[cacheKey]?.let { cached ->
            return cached.orElse(null)
        }

        var resultat: PlaylistItem? = null
        val vus = LinkedHashSet<String>()

        for (t in titles) {
            val tt = t.trim()
            // Titles shorter than two characters after trimming are skipped.
            if (tt.length < 2) continue
            val key = tt.lowercase()
            // Duplicates are compared by lowercase, so only the first spelling is tried.
            if (!vus.add(key)) continue

            // List order sets priority. The first title that matches wins, and later ones are not
            // queried.
            val item = findBestMatchByTitle(type, tt, preferLanguage, year, profileId, tmdbId, strictYear)
            if (item != null) {
                resultat = item
                break
            }
        }

        // The whole cache is dropped at once rather than evicting single entries, then the new
        // result is stored.
        if (cacheCorrespondances.size >= MAX_CORRESPONDANCES) {
            cacheCorrespondances.clear()
        }
        cacheCorrespondances[cacheKey] = Optional.ofNullable(resultat)
        return resultat
    }

}
