package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.api.XtreamApiService
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.util.normalizeXtreamBaseUrl
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class PlaylistRepository @Inject constructor(
    private val apiService: XtreamApiService,
    internal val playlistDao: PlaylistDao,
    private val settingsRepository: SettingsRepository,
    private val sessionRepository: SessionRepository,
    private val syncManager: PlaylistSyncManager
) {
    companion object

    val playlistUpdateEvent: SharedFlow<Unit> = syncManager.playlistUpdateEvent

    val isImporting: StateFlow<Boolean>
        get() = syncManager.isImporting

    fun importDeFondEnCours(pid: String): Boolean = syncManager.importDeFondEnCours(pid)

    suspend fun attendreImportDeFond(pid: String) {
        syncManager.attendreImportDeFond(pid)
    }

    private val _playlistExpired = MutableStateFlow(false)
    val playlistExpired: StateFlow<Boolean> = _playlistExpired.asStateFlow()

    private val _maxConnections = MutableStateFlow(0)
    val maxConnections: StateFlow<Int> = _maxConnections.asStateFlow()

    /**
     * Keyed by stream type and profile id so profiles never share category lists.
     */
    internal val categoryCache = ConcurrentHashMap<Pair<StreamType, String>, List<String>>()

    /** Vérifie si la playlist active est expirée/bannie/désactivée via l'API Xtream. */
    private suspend fun checkActivePlaylistStatus() {
        // Without a readable active profile, both flags keep their previous values.
        val profile = runCatching { sessionRepository.activeProfile.first() }.getOrNull()
            ?: return
        // Non-Xtream profiles have no account status, so any earlier Xtream result is cleared.
        if (profile.loginType != LoginType.XTREAM) {
            _playlistExpired.value = false
            _maxConnections.value  = 0
            return
        }
        val url  = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return
        val user = profile.xtreamUsername ?: ""
        val pass = profile.xtreamPassword ?: ""
        try {
            val normalized = normalizeXtreamBaseUrl(url) ?: url.trimEnd('/')
            val withSlash  = if (!normalized.endsWith("/")) "$normalized/" else normalized
            val apiUrl = "${withSlash}player_api.php"
            val response = apiService.login(apiUrl, user, pass).body() ?: return
            val userInfo = response.userInfo ?: return
            // exp_date is read as Unix seconds; a missing, unparsable or zero value means no date
            // expiry. For example, 1700000000 is compared as 1700000000000 ms.
            val expTs = userInfo.exp_date?.toLongOrNull() ?: 0L
            // A null status matches none of these, so only the date check can then flag the
            // playlist.
            val statusBad = listOf("Expired", "Banned", "Disabled")
                .any { userInfo.status.equals(it, ignoreCase = true) }
            val dateExpired = expTs > 0L && expTs * 1000L < System.currentTimeMillis()
            _playlistExpired.value = statusBad || dateExpired
            // A missing, unparsable or non-positive max_connections becomes 0.
            _maxConnections.value  = userInfo.max_connections?.trim()?.toIntOrNull()
                ?.takeIf { it > 0 } ?: 0
        } catch (_: Throwable) {
            // Erreur (réseau ou autre) → on ne change pas l'état
        }
    }

    /**
     * With no active profile this is "", so the DAO calls below run against that id.
     */
    private suspend fun getProfileId(): String =
        sessionRepository.activeProfile.first()?.id ?: ""

    suspend fun hasAnyItems(): Boolean = withContext(Dispatchers.IO) {
        playlistDao.countItems(getProfileId()) > 0
    }

    suspend fun hasItemsForProfile(profileId: String): Boolean =
        withContext(Dispatchers.IO) { playlistDao.countItems(profileId) > 0 }

    suspend fun clearAll() {
        withContext(Dispatchers.IO) {
            playlistDao.clearProfile(getProfileId())
            settingsRepository.setInitialWarmupDone(false)
        }
    }

    suspend fun clearProfileData(profileId: String) {
        withContext(Dispatchers.IO) {
            playlistDao.clearProfile(profileId)
            // Purger le cache des catégories (mémoire et disque)
            StreamType.entries.forEach { type ->
                categoryCache.remove(type to profileId)
                // Each deletion is wrapped so one failure does not stop the purge of the other
                // stream types.
                runCatching { categoryCacheFile(type, profileId).delete() }
            }
        }
    }
}
