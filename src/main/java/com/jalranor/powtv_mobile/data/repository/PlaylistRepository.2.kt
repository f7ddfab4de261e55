package com.jalranor.powtv_mobile.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.api.XtreamApiService
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

@Singleton
class PlaylistRepository @Inject constructor(
    private val apiService: XtreamApiService,
    @Named("standard") private val okHttpClient: OkHttpClient,
    @Named("media") private val mediaOkHttpClient: OkHttpClient,
    internal val playlistDao: PlaylistDao,
    private val appDatabase: AppDatabase,
    private val gson: Gson,
    private val settingsRepository: SettingsRepository,
    private val sessionRepository: SessionRepository,
    private val syncManager: PlaylistSyncManager,
    private val matcher: PlaylistMatcher,
    @Named("playback") private val flagsStore: DataStore<Preferences>,
    @Named("session") private val sessionDataStore: DataStore<Preferences>,
    @ApplicationContext private val context: Context
) {
    /**
     * SupervisorJob keeps one failed collector from cancelling the others started in this scope.
     */
    private val preloadScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)
    private val preloadJobs = java.util.concurrent.ConcurrentHashMap<String, kotlinx.coroutines.Deferred<Unit>>()



    /**
     * One extra buffer slot lets an emit go through while a collector is still busy with the
     * previous event; with no collectors the event is dropped.
     */
    private val _playlistUpdateEvent = kotlinx.coroutines.flow.MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val playlistUpdateEvent = _playlistUpdateEvent.asSharedFlow()

    private val _playlistExpired = kotlinx.coroutines.flow.MutableStateFlow(false)
    val playlistExpired = _playlistExpired.asStateFlow()

    private val _maxConnections = kotlinx.coroutines.flow.MutableStateFlow(0)
    val maxConnections = _maxConnections.asStateFlow()

    internal val categoryCache = java.util.concurrent.ConcurrentHashMap<Pair<StreamType, String>, List<String>>()

    private val firstPageCache = java.util.concurrent.ConcurrentHashMap<Triple<StreamType, String, String>, List<PlaylistItem>>()

    private val allItemsCache = java.util.concurrent.ConcurrentHashMap<Triple<StreamType, String, String>, List<PlaylistItem>>()

    private val activeUserProfileIdPref = stringPreferencesKey("active_user_profile_id")

    private val favMigratedPref = booleanPreferencesKey("fav_profile_migrated")

    companion object {}

    init {
        preloadScope.launch {
            // drop(1) skips the profile present at startup, so this block reacts only to a later
            // switch of profile id.
            sessionRepository.activeProfile
                .map { it?.id }
                .distinctUntilChanged()
                .drop(1)
                .collect { profileId ->
                    val cachedPassesGate = isCachedCatalogReuseApproved(profileId)
                    // Reattach to an import started before the switch, only if a cached DB catalog backs it
                    if (syncManager.isImporting.value && cachedPassesGate) syncManager.markImporting(true)
                    // Re-open the catalog Flow for the new profile so the UI empties and updates right away
                    profileId?.let { pid ->
                        kotlinx.coroutines.MainScope().launch {
                            // Collects at most two emissions from the new profile's catalog flow
                            // and then ends, so matcher.prepareFor runs only after the catalog has
                            // emitted twice.
                            getAllItemsFlow(pid).take(2).collect {}
                            matcher.prepareFor(pid)
                        }
                    }

                }
        }

        // The status check reruns only when the stored profile id, the Xtream login type or the
        // URL, username and password change; non-Xtream profiles never trigger it.
        preloadScope.launch {
            sessionDataStore.data
                .map { it[activeUserProfileIdPref] }
                .combine(sessionRepository.activeProfile.map { profile ->
                    profile?.let { it.loginType to (it.xtreamBaseUrl to (it.xtreamUsername to it.xtreamPassword)) }
                }) { pid, profileInfo ->
                    Triple(
                        pid,
                        profileInfo?.first == LoginType.XTREAM,
                        profileInfo?.second
                    )
                }
                .distinctUntilChanged()
                .collect { (pid, isXtream, creds) ->
                    if (pid != null && isXtream && creds != null) {
                        checkActivePlaylistStatus()
                    }
                }
        }

        preloadScope.launch {
            sessionRepository.activeProfile
                .map { it?.id }
                .distinctUntilChanged()
                .collect { profileId ->
                    firstPageCache.clear()
                    allItemsCache.clear()
                    // With no active profile the caches stay empty and nothing is preloaded.
                    val pid = profileId ?: return@collect
                    schedulePreload(pid, immediate = true)
                }
        }

        preloadScope.launch {
            sessionRepository.activeProfile
                .map { it?.xtreamUsername to it?.xtreamBaseUrl }
                .distinctUntilChanged()
                .collect { (_, baseUrl) ->
                    if (!baseUrl.isNullOrEmpty()) {
                        // Check the new server in its own job so the collector keeps up with further changes
                        launch {
                            try {
                                // No status check is started while an import is running.
                                if (syncManager.isImporting.value) return@launch
                                checkActivePlaylistStatus()
                            } catch (e: Throwable) {
                                android.util.Log.e("PlaylistRepository", "Auto-refresh API call failed", e)
                            }
                        }
                    }
                }
        }

        // Every 15 minutes: check the active playlist's status, then refresh the active profile's
        // playlist (Xtream or M3U) unless an import is already running. Failures are ignored.
        preloadScope.launch {
            while (true) {
                // 15 × 60 × 1000 = 900000 ms; the first check comes after this delay, not at
                // startup.
                kotlinx.coroutines.delay(15 * 60 * 1000L)
                // runCatching keeps a failed check from ending the loop.
                runCatching { checkActivePlaylistStatus() }
                val profile = runCatching {
                    sessionRepository.activeProfile.first()
                }.getOrNull()
                if (profile != null && !syncManager.isImporting.value) {
                    runCatching {
                        // A missing username or password is passed as an empty string.
                        if (profile.loginType == LoginType.XTREAM && !profile.xtreamBaseUrl.isNullOrBlank()) {
                            refreshXtreamIfNeeded(
                                profile.xtreamBaseUrl!!,
                                profile.xtreamUsername ?: "",
                                profile.xtreamPassword ?: "",
                                profile.id,
                                false
                            )
                        } else if (profile.loginType == LoginType.M3U && !profile.m3uUrl.isNullOrBlank()) {
                            loadM3U(profile.m3uUrl!!, profile.id, false)
                        }
                    }
                }
            }
        }

    }

    @Volatile
    private var matchMissLogBudget = 40

    /**
     * Optional stands in for a miss, because ConcurrentHashMap rejects null values; a cached empty
     * Optional records that no item matched.
     */
    private val cacheCorrespondances = ConcurrentHashMap<String, Optional<PlaylistItem>>()

    private val MAX_CORRESPONDANCES = 4000
}
