package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest

/**
 * Favorites and the personal list are stored in flagsStore as comma-joined localId strings, with
 * one key per user scope, such as "fav_ids_<scope>".
 */
@Singleton
class PlaylistRepository @Inject constructor(
    internal val playlistDao: PlaylistDao,
    private val settingsRepository: com.jalranor.powtv_mobile.data.settings.SettingsRepository,
    private val sessionRepository: com.jalranor.powtv_mobile.data.session.SessionRepository,
    private val syncManager: PlaylistSyncManager,
    private val flagsStore: androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>,
    private val sessionDataStore: androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>,
    private val activeUserProfileIdPref: androidx.datastore.preferences.core.Preferences.Key<String>
) {

    companion object

    /**
     * One-shot migration of legacy data. Runs only while the profile id is
     * "primary_profile" and until the migration has been marked as done.
     */
    suspend fun migrateLegacyDataIfNeeded(): Unit = withContext(Dispatchers.IO) {
        val activeId = getProfileId()
        if (activeId != "primary_profile") return@withContext
        if (settingsRepository.legacyMigrationDone().first()) return@withContext
        playlistDao.migrateLegacyData(activeId)
        // This runs only after migrateLegacyData returns. If that call throws, the flag stays
        // unset and the migration runs again on the next call.
        settingsRepository.setLegacyMigrationDone(true)
    }

    // ---- M3U (basic channellist) ---------------------------------------------

    /** Loads the M3U playlist at [url] through the sync manager. */
    suspend fun loadM3U(
        url: String,
        profileId: String? = null,
        forceRefresh: Boolean = false,
        onProgress: ((com.jalranor.powtv_mobile.data.model.ImportProgress) -> Unit)? = null
    ): Result<List<PlaylistItem>> =
        syncManager.loadM3U(url, profileId, forceRefresh, onProgress) {
            clearCategoryCache()
        }

    suspend fun cacheOtherProfiles(activeProfileId: String) {
        // If the profile list cannot be read, nothing is cached.
        val profiles = runCatching { sessionRepository.profiles.first() }.getOrElse { emptyList() }
        profiles.forEach { profile ->
            if (profile.id == activeProfileId) return@forEach
            // Each profile is wrapped separately, so a failing profile does not stop the ones
            // after it.
            runCatching {
                if (profile.loginType == com.jalranor.powtv_mobile.data.session.LoginType.XTREAM &&
                    !profile.xtreamBaseUrl.isNullOrBlank()
                ) {
                    // Missing credentials are passed as empty strings.
                    refreshXtreamIfNeeded(
                        profile.xtreamBaseUrl!!,
                        profile.xtreamUsername ?: "",
                        profile.xtreamPassword ?: "",
                        profile.id,
                        false
                    )
                } else if (profile.loginType == com.jalranor.powtv_mobile.data.session.LoginType.M3U &&
                    !profile.m3uUrl.isNullOrBlank()
                ) {
                    loadM3U(profile.m3uUrl!!, profile.id, false)
                }
            }
            // This wait also follows failed or skipped profiles, but not the active one. Three
            // other profiles add 4.5 s.
            kotlinx.coroutines.delay(1500) // Pause between profiles
        }
    }

    // ---- Favorites -----------------------------------------------------------

    fun getFavorites(): Flow<List<PlaylistItem>> =
        sessionRepository.activeProfile.flatMapLatest { profile ->
            favIdsFlow(profile?.id ?: "primary_profile")
        }

    suspend fun toggleFavorite(item: PlaylistItem): Unit = withContext(Dispatchers.IO) {
        val scope = currentUserScope()
        val current = readSet(favSetKey(scope))
        // If localId is already present it is removed, otherwise it is added.
        updateProfileSet(favSetKey(scope), item.localId, !current.contains(item.localId))
    }

    // ---- Personal list (watchlist) -------------------------------------------

    fun getPersonalList(): Flow<List<PlaylistItem>> =
        sessionRepository.activeProfile.flatMapLatest { profile ->
            persoIdsFlow(profile?.id ?: "primary_profile")
        }

    suspend fun togglePersonalList(item: PlaylistItem): Unit = withContext(Dispatchers.IO) {
        val scope = currentUserScope()
        val current = readSet(persoSetKey(scope))
        updateProfileSet(persoSetKey(scope), item.localId, !current.contains(item.localId))
    }

    // ---- DataStore helpers ---------------------------------------------------

    private fun favSetKey(scope: String) =
        androidx.datastore.preferences.core.stringPreferencesKey("fav_ids_$scope")

    private fun persoSetKey(scope: String) =
        androidx.datastore.preferences.core.stringPreferencesKey("perso_ids_$scope")

    /**
     * Returns the user-scoped id used to namespace favorites / personal-list
     * stores. Reads the stored active user profile id first, falls back to the
     * active profile id and finally to "default".
     */
    private suspend fun currentUserScope(): String {
        // A non-blank stored user profile id takes precedence over the active profile id.
        val userId = sessionDataStore.data.first()[activeUserProfileIdPref]
        if (!userId.isNullOrBlank()) return userId
        return sessionRepository.activeProfile.first()?.id ?: "default"
    }

    private suspend fun readSet(key: Preferences.Key<String>): MutableSet<Int> =
        flagsStore.data.first()[key].orEmpty()
            .split(',')
            .mapNotNull { it.trim().toIntOrNull() }
            .toMutableSet()

    private suspend fun updateProfileSet(key: Preferences.Key<String>, localId: Int, add: Boolean) {
        // The stored set is read again inside edit, so the written string comes from the value
        // current at write time, not from the earlier readSet.
        flagsStore.edit { prefs ->
            val raw = prefs[key] ?: ""
            // Splitting an empty or missing value gives [""], which becomes an empty set.
            // Non-numeric entries are dropped, and duplicates collapse into one.
            val ids = raw.split(',')
                .mapNotNull { it.trim().toIntOrNull() }
                .toMutableSet()
            if (add) ids.add(localId) else ids.remove(localId)
            // An emptied set is stored as "" and the key is kept. For example, removing 7 from
            // "3,7" writes "3".
            prefs[key] = ids.joinToString(",")
        }
    }

}
