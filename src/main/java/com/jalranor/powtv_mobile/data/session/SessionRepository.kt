/*
 * Stores a list of profiles as one JSON string in a preferences DataStore, together with the id of
 * the active profile, and exposes them as flows. Every read flow rebuilds the list on each
 * DataStore emission through getProfilesFromPrefs. When no JSON is stored, that method builds a
 * single profile from older separate keys. Each write runs inside dataStore.edit: it re-reads the
 * list from the same snapshot, changes it, and writes the whole list back as JSON.
 */
package com.jalranor.powtv_mobile.data.session

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.Profile
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Singleton
class SessionRepository @Inject constructor(
    @Named("session") private val dataStore: DataStore<Preferences>,
) {
    /**
     * A single Gson instance is shared by every parse and serialize call in this class.
     */
    private val gson = Gson()

    private object KEYS {
        // The older keys below are read only when this value is missing or blank.
        val PROFILES = stringPreferencesKey("profiles_json")
        val ACTIVE_PROFILE_ID = stringPreferencesKey("active_profile_id")
        val ACTIVE_USER_PROFILE_ID = stringPreferencesKey("active_user_profile_id")
        // Legacy keys kept for migration
        val LOGIN_TYPE = stringPreferencesKey("login_type")
        val M3U_URL = stringPreferencesKey("m3u_url")
        val BASE_URL = stringPreferencesKey("base_url")
        val USERNAME = stringPreferencesKey("username")
        val PASSWORD = stringPreferencesKey("password")
    }

    // ── Read flows ────────────────────────────────────────────────────────────

    val profiles: Flow<List<Profile>> = dataStore.data
        .map { prefs -> getProfilesFromPrefs(prefs) }
        .distinctUntilChanged()

    /**
     * When the stored id is null or matches no profile, such as an id whose profile was removed,
     * the first profile is used instead. So this emits null only for an empty list.
     */
    val activeProfile: Flow<Profile?> = dataStore.data
        .map { prefs ->
            val list = getProfilesFromPrefs(prefs)
            val activeId = prefs[KEYS.ACTIVE_PROFILE_ID]
            list.find { it.id == activeId } ?: list.firstOrNull()
        }
        .distinctUntilChanged()

    /**
     * This is the raw stored id, so it can differ from activeProfile's id when that flow falls
     * back to the first profile.
     */
    val activeProfileId: Flow<String?> = dataStore.data.map { it[KEYS.ACTIVE_PROFILE_ID] }.distinctUntilChanged()

    // Active profile exposed as a SavedSession
    val session: Flow<SavedSession?> = activeProfile.map { p ->
        p?.let {
            // The arguments are positional, so they must stay in the same order as SavedSession's
            // constructor parameters.
            SavedSession(
                it.id, it.loginType, it.m3uUrl, it.xtreamBaseUrl, it.xtreamUsername, it.xtreamPassword, it.name, it.color
            )
        }
    }.distinctUntilChanged()

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun parseProfiles(json: String?): List<Profile> {
        if (json.isNullOrBlank()) return emptyList()
        // Malformed JSON is caught and read as no profiles rather than failing the flow.
        return try {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds Profile objects.
            val type = object : TypeToken<List<Profile>>() {}.type
            gson.fromJson<List<Profile>>(json, type)
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun getProfilesFromPrefs(prefs: Preferences): List<Profile> {
        val json = prefs[KEYS.PROFILES]
        if (!json.isNullOrBlank()) return parseProfiles(json)

        // Migration from old format
        val typeStr = prefs[KEYS.LOGIN_TYPE]
        if (typeStr != null) {
            // An unrecognized type string makes valueOf throw, which becomes null here, so the
            // method ends with an empty list.
            val type = runCatching { LoginType.valueOf(typeStr) }.getOrNull()
            if (type != null) {
                // The fixed id gives the synthesized profile the same id on every read, so a
                // stored active id keeps matching it.
                return listOf(Profile(
                    id = "primary_profile",
                    name = "Principal",
                    color = 0xFF0000FF.toInt(),
                    loginType = type,
                    m3uUrl = prefs[KEYS.M3U_URL],
                    xtreamBaseUrl = prefs[KEYS.BASE_URL],
                    xtreamUsername = prefs[KEYS.USERNAME],
                    xtreamPassword = prefs[KEYS.PASSWORD],
                ))
            }
        }
        return emptyList()
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    private fun normalizeUrl(url: String?): String = url.orEmpty().trim().trimEnd('/')

    suspend fun addProfile(
        profile: Profile,
        assignToActiveUserProfile: Boolean = false,
        makeActive: Boolean = true,
    ) {
        dataStore.edit { prefs ->
            val current = getProfilesFromPrefs(prefs).toMutableList()
            // The owner is filled in only on request and only when the profile has none. It stays
            // null if no active user profile id is stored.
            val normalized = if (assignToActiveUserProfile && profile.ownerProfileId == null) {
                profile.copy(ownerProfileId = prefs[KEYS.ACTIVE_USER_PROFILE_ID])
            } else profile
            // Dedupe by credentials — if a profile with the same endpoint+credentials
            // already exists, overwrite it in place instead of creating a copy.
            // A matching remote playlist id also counts as the same profile.
            val existingIndex = current.indexOfFirst { existing ->
                when {
                    normalized.remotePlaylistId != null &&
                        existing.remotePlaylistId == normalized.remotePlaylistId -> true
                    existing.loginType != normalized.loginType -> false
                    existing.loginType == LoginType.XTREAM ->
                        normalizeUrl(existing.xtreamBaseUrl) == normalizeUrl(normalized.xtreamBaseUrl) &&
                            existing.xtreamUsername == normalized.xtreamUsername
                    else ->
                        normalizeUrl(existing.m3uUrl) == normalizeUrl(normalized.m3uUrl)
                }
            }
            if (existingIndex != -1) {
                val existing = current[existingIndex]
                // The replacement keeps the existing id so that references to it stay valid. It
                // also keeps the existing owner unless that owner is null.
                current[existingIndex] = normalized.copy(id = existing.id, ownerProfileId = existing.ownerProfileId ?: normalized.ownerProfileId)
                // The retained id is activated, not the id of the incoming profile.
                if (makeActive) prefs[KEYS.ACTIVE_PROFILE_ID] = existing.id
            } else {
                current.add(normalized)
                if (makeActive) prefs[KEYS.ACTIVE_PROFILE_ID] = normalized.id
            }
            prefs[KEYS.PROFILES] = gson.toJson(current)
            // Removing the older keys means the fallback in getProfilesFromPrefs is no longer
            // used.
            prefs.remove(KEYS.LOGIN_TYPE)
            prefs.remove(KEYS.M3U_URL)
            prefs.remove(KEYS.BASE_URL)
            prefs.remove(KEYS.USERNAME)
            prefs.remove(KEYS.PASSWORD)
        }
    }

    suspend fun updateProfile(updated: Profile) {
        dataStore.edit { prefs ->
            val list = getProfilesFromPrefs(prefs).toMutableList()
            val idx = list.indexOfFirst { it.id == updated.id }
            // An unknown id leaves the stored data untouched.
            if (idx != -1) {
                list[idx] = updated
                prefs[KEYS.PROFILES] = gson.toJson(list)
            }
        }
    }

    suspend fun deleteProfile(id: String) {
        dataStore.edit { prefs ->
            val list = getProfilesFromPrefs(prefs).toMutableList()
            list.removeAll { it.id == id }
            // The list is rewritten even when no profile matched the id.
            prefs[KEYS.PROFILES] = gson.toJson(list)

            // If we deleted active profile, switch to another
            val activeId = prefs[KEYS.ACTIVE_PROFILE_ID]
            // Only deleting the active profile changes the active id. It moves to the first
            // remaining profile, or is removed when the list is now empty.
            if (activeId == id) {
                if (list.isNotEmpty()) {
                    prefs[KEYS.ACTIVE_PROFILE_ID] = list.first().id
                } else {
                    prefs.remove(KEYS.ACTIVE_PROFILE_ID)
                }
            }
        }
    }

    suspend fun setActiveProfile(id: String) {
        // The id is not checked against the list. If nothing matches, activeProfile falls back to
        // the first profile.
        dataStore.edit { it[KEYS.ACTIVE_PROFILE_ID] = id }
    }

    suspend fun clear() {
        // This removes every key in this DataStore, including the older keys.
        dataStore.edit { it.clear() }
    }
}
