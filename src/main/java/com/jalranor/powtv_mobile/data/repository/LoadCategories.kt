package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.launch

/**
 * Charge les catégories avec un chemin de lecture disque immédiat.
 *
 * On consulte d'abord le cache mémoire, puis un petit fichier JSON sur disque (rafraîchi
 * en arrière-plan depuis Room), et seulement ensuite Room directement.
 */
internal suspend fun PlaylistRepository.loadCategories(profileId: String?, type: StreamType): List<String> {
    val profile = profileId ?: getProfileId()
    val key = type to profile
    categoryCache[key]?.let { return it }

    val cacheFile = categoryCacheFile(type, profile)
    // A missing, unreadable or malformed file yields null and is treated as a miss.
    val cached = runCatching {
        cacheFile.takeIf { it.exists() }?.readText()?.let { gson.fromJson(it, Array<String>::class.java)?.toList() }
    }.getOrNull()
    // The list always starts with "All", so a single-entry list counts as empty and falls through
    // to Room.
    if (cached != null && cached.size > 1) {
        categoryCache[key] = cached
        // The disk copy is returned at once, possibly stale; the refreshed list reaches memory and
        // disk for the next call.
        preloadScope.launch {
            runCatching {
                val fresh = (listOf("All") + playlistDao.getDistinctGroupsByType(type, profile))
                if (fresh.size > 1) {
                    categoryCache[key] = fresh
                    runCatching { cacheFile.writeText(gson.toJson(fresh)) }
                }
            }
        }
        return cached
    }

    return try {
        val fresh = (listOf("All") + playlistDao.getDistinctGroupsByType(type, profile))
        // An "All"-only result is not cached, so the next call queries Room again.
        if (fresh.size > 1) {
            categoryCache[key] = fresh
            runCatching { cacheFile.writeText(gson.toJson(fresh)) }
        }
        fresh
    } catch (e: Exception) {
        e.printStackTrace()
        // On failure nothing is cached, so the next call retries.
        listOf("All")
    }
}
