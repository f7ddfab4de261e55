/*
 * Stores each profile's "Continue watching" list as one delimited string per scope key in the
 * playback DataStore. The scope is the profile id stored in the session DataStore, else the
 * SessionRepository's active profile, else "default". The recents flow follows scope changes and
 * re-emits the list newest first. Each mutator resolves the scope once before editing, then
 * parses, modifies and re-encodes the list inside a single edit block.
 */
package com.jalranor.powtv_mobile.data.playback

import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.jalranor.powtv_mobile.data.session.SessionRepository
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * Persists "Continue watching" progress, scoped by the active user profile
 * (falling back to "default" when no profile is active).
 */
@Singleton
class PlaybackRepository @Inject constructor(
    @param:Named("playback") private val dataStore: DataStore<Preferences>,
    @param:Named("session") private val sessionDataStore: DataStore<Preferences>,
    private val sessionRepository: SessionRepository,
) {
    /**
     * A blank stored value counts as absent, so the lookup falls through to the active profile.
     */
    private val activeUserProfileIdKey = stringPreferencesKey("active_user_profile_id")

    /**
     * The whole list for a scope lives under this one string key, so each change rewrites the
     * entire list.
     */
    private fun getRecentsKey(scopeId: String) = stringPreferencesKey("recents_v1_$scopeId")

    /**
     * combine re-emits whenever either source changes, so a profile switch in either store moves
     * the scope.
     */
    private val scopeIdFlow: Flow<String> = combine(
        sessionDataStore.data.map { it[activeUserProfileIdKey]?.takeIf(String::isNotBlank) },
        sessionRepository.activeProfile,
    ) { profileId, activeProfile ->
        profileId ?: activeProfile?.id ?: "default"
    }

    /**
     * transformLatest cancels the previous scope's collection on each scope change, so the old
     * profile's list stops emitting.
     */
    val recents: Flow<List<PlaybackProgress>> = scopeIdFlow.transformLatest { scopeId ->
        val key = getRecentsKey(scopeId)
        emitAll(dataStore.data.map { prefs ->
            parse(prefs[key].orEmpty()).sortedByDescending { it.updatedAtMs }
        })
    }

    /**
     * Uses the same precedence as scopeIdFlow but reads it once, so each write goes to the scope
     * active when it is called.
     */
    private suspend fun currentScopeId(): String {
        val profileId = sessionDataStore.data.first()[activeUserProfileIdKey]?.takeIf(String::isNotBlank)
        if (profileId != null) return profileId
        return sessionRepository.activeProfile.first()?.id ?: "default"
    }

    suspend fun upsertProgress(
        localId: Int,
        positionMs: Long,
        durationMs: Long,
        updatedAtMs: Long,
        seriesId: String? = null,
        episodeId: Int? = null,
    ) {
        // The read-modify-write happens inside edit, so the parsed list and the written list come
        // from the same snapshot.
        val key = getRecentsKey(currentScopeId())
        dataStore.edit { prefs ->
            val list = parse(prefs[key].orEmpty()).toMutableList()
            // An entry is identified by localId plus episodeId; a null episodeId matches only
            // entries whose episodeId is also null.
            val index = list.indexOfFirst {
                it.localId == localId && it.episodeId == episodeId
            }
            // With durationMs = 1000, a positionMs of 900 or more marks the item watched. A zero
            // or negative duration never does.
            val watchedNow  = durationMs > 0 && positionMs >= durationMs * 0.90
            // A watched flag survives later progress updates, for example a rewatch from the
            // start; only setWatched(false) clears it.
            val keepWatched = (index >= 0 && list[index].watched) || watchedNow
            val updated = PlaybackProgress(
                localId    = localId,
                positionMs = positionMs.coerceAtLeast(0),
                durationMs = durationMs.coerceAtLeast(0),
                updatedAtMs = updatedAtMs,
                seriesId   = seriesId,
                episodeId  = episodeId,
                watched    = keepWatched,
            )
            // Replacing the entry in place is enough, because readers sort by updatedAtMs, not by
            // list order.
            if (index >= 0) list[index] = updated else list += updated
            prefs[key] = encode(list)
        }
    }

    suspend fun setWatched(
        localId: Int,
        episodeId: Int?,
        watched: Boolean,
        seriesId: String? = null,
    ) {
        val key = getRecentsKey(currentScopeId())
        val now = System.currentTimeMillis()
        dataStore.edit { prefs ->
            val list = parse(prefs[key].orEmpty()).toMutableList()
            val index = list.indexOfFirst {
                it.localId == localId && it.episodeId == episodeId
            }
            // Marking an entry watched jumps its position to the duration when the duration is
            // known. Unmarking resets the position to 0.
            if (index >= 0) {
                val entry = list[index]
                list[index] = entry.copy(
                    watched     = watched,
                    positionMs  = if (watched && entry.durationMs > 0) entry.durationMs
                                  else if (watched) entry.positionMs
                                  else 0L,
                    updatedAtMs = now,
                )
            } else if (watched) {
                // A placeholder with position and duration 1 records watched state for an item
                // that has no progress yet. Unwatching a missing item adds nothing.
                list += PlaybackProgress(
                    localId     = localId,
                    positionMs  = 1L,
                    durationMs  = 1L,
                    updatedAtMs = now,
                    seriesId    = seriesId,
                    episodeId   = episodeId,
                    watched     = true,
                )
            }
            prefs[key] = encode(list)
        }
    }

    /**
     * Drops every entry with this localId, across all of its episodeIds.
     */
    suspend fun remove(localId: Int) {
        val key = getRecentsKey(currentScopeId())
        dataStore.edit { prefs ->
            val list = parse(prefs[key].orEmpty())
            prefs[key] = encode(list.filter { it.localId != localId })
        }
    }

    suspend fun clear() {
        val key = getRecentsKey(currentScopeId())
        dataStore.edit { prefs -> prefs.remove(key) }
    }

    suspend fun clearProfile(profileId: String) {
        // A blank id maps to the same "default" key that is used when no profile is active.
        val key = getRecentsKey(profileId.ifBlank { "default" })
        dataStore.edit { prefs -> prefs.remove(key) }
    }

    // Entries are ';'-separated, fields ','-separated; seriesId is Base64-encoded.
    private fun encode(list: List<PlaybackProgress>): String =
        list.joinToString(separator = ";") {
            // Base64 has no ',' or ';' characters, so a seriesId containing them cannot break the
            // delimiters.
            val enc = it.seriesId?.let {
                Base64.encodeToString(it.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            }.orEmpty()
            val watchedBit = if (it.watched) "1" else "0"
            "${it.localId},${it.positionMs},${it.durationMs},${it.updatedAtMs},$enc,${it.episodeId ?: ""},$watchedBit"
        }

    /**
     * Entries with fewer than four fields or a non-numeric first four fields are skipped rather
     * than failing the whole list.
     */
    private fun parse(raw: String): List<PlaybackProgress> {
        if (raw.isBlank()) return emptyList()
        return raw.split(";").mapNotNull { entry ->
            val p = entry.split(",")
            if (p.size < 4) return@mapNotNull null
            val localId = p[0].toIntOrNull() ?: return@mapNotNull null
            val position = p[1].toLongOrNull() ?: return@mapNotNull null
            val duration = p[2].toLongOrNull() ?: return@mapNotNull null
            val updated = p[3].toLongOrNull() ?: return@mapNotNull null
            val seriesId = p.getOrNull(4)
                ?.takeIf { it.isNotBlank() }
                ?.let { encoded ->
                    runCatching {
                        // If decoding throws, the stored text is kept as the seriesId unchanged.
                        String(Base64.decode(encoded, Base64.NO_WRAP), Charsets.UTF_8)
                    }.getOrDefault(encoded)
                }
            val episodeId = p.getOrNull(5)?.toIntOrNull()
            // Any value other than "1", including a missing seventh field, reads as unwatched.
            val watched   = p.getOrNull(6) == "1"
            PlaybackProgress(
                localId     = localId,
                positionMs  = position,
                durationMs  = duration,
                updatedAtMs = updated,
                seriesId    = seriesId,
                episodeId   = episodeId,
                watched     = watched,
            )
        }
    }
}
