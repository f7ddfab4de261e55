package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.edit

import kotlinx.coroutines.flow.first

internal class ApplyProfileFlagsAction(
    private val repository: PlaylistRepository,
    private val playlistId: String,
    private val scope: String
) {
    suspend operator fun invoke() {
        // A blank id returns before the cache clearing below, so caches stay untouched.
        if (playlistId.isBlank()) return
        runCatching {
            // Migration unique des favoris/listes personnelles déjà en base
            // vers le scope du profil.
            val migrated = repository.flagsStore.data.first()[repository.favMigratedPref] == true
            // The migrated flag is not per scope, so only the first scope applied receives the
            // existing DB flags.
            if (!migrated) {
                val existingFav = repository.playlistDao.getFavoriteLocalIds(playlistId)
                val existingPerso = repository.playlistDao.getPersonalListLocalIds(playlistId)
                repository.flagsStore.edit { prefs ->
                    prefs[repository.favSetKey(scope)] = existingFav.joinToString(",")
                    prefs[repository.persoSetKey(scope)] = existingPerso.joinToString(",")
                    prefs[repository.favMigratedPref] = true
                }
            }
            // Lit le Set du scope actif et applique les flags en DB.
            val favSet = repository.readSet(repository.favSetKey(scope))
            val persoSet = repository.readSet(repository.persoSetKey(scope))
            // Clearing first makes the DB flags match the scope's set exactly, dropping those of
            // the previous scope.
            repository.playlistDao.clearAllFavorites(playlistId)
            // Batches of 900 stay under SQLite's bind-variable limit; 2000 ids make three calls
            // (900, 900, 200).
            favSet.chunked(900).forEach { if (it.isNotEmpty()) repository.playlistDao.setFavoritesByIds(it) }
            repository.playlistDao.clearAllPersonalList(playlistId)
            persoSet.chunked(900).forEach { if (it.isNotEmpty()) repository.playlistDao.setPersonalListByIds(it) }
        }
        // Vide les caches, même si l'application des flags a échoué.
        repository.categoryCache.clear()
        repository.firstPageCache.clear()
        repository.allItemsCache.clear()
    }
}
