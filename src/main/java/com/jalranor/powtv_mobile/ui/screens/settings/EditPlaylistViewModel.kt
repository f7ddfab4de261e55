/*
 * Backs a screen that edits one stored playlist profile: it loads the profile by id, re-imports
 * its playlist, queues an EPG sync, edits its settings and deletes it. Every action reads the
 * profile flow, so loadProfile has to run first, and until it finds the id the other public
 * methods return without effect. Setting edits are written through SessionRepository and only then
 * published. For Xtream profiles, loading also asks the server's player_api.php for the account
 * expiry.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.api.XtreamApiService
import com.jalranor.powtv_mobile.data.epg.EpgSyncWorker
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.util.normalizeXtreamBaseUrl
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class EditPlaylistViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionRepository: SessionRepository,
    private val playlistRepository: PlaylistRepository,
    private val supabasePlaylistRepository: SupabasePlaylistRepository,
    private val playbackRepository: PlaybackRepository,
    private val apiService: XtreamApiService
) : ViewModel() {

    /**
     * Null until loadProfile finds a match, and stays null if the id is unknown.
     */
    private val _profile = MutableStateFlow<Profile?>(null)
    val profile: StateFlow<Profile?> = _profile.asStateFlow()

    /**
     * Starts true so the screen waits for loadProfile; deleteProfile sets it again while deleting.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Non-null only while refreshPlaylist runs; it is cleared on both success and failure.
     */
    private val _progress = MutableStateFlow<ImportProgress?>(null)
    val progress: StateFlow<ImportProgress?> = _progress.asStateFlow()

    /**
     * Message of the last failed refresh, reset when a new refresh starts; it can be null if the
     * exception has no message.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()


    private val _expiryDate = MutableStateFlow<String?>(null)
    val expiryDate: StateFlow<String?> = _expiryDate.asStateFlow()

    private val _expired = MutableStateFlow(false)
    val expired: StateFlow<Boolean> = _expired.asStateFlow()

    /**
     * Both values are reset first so an earlier profile's expiry does not linger; non-Xtream
     * profiles and blank credentials stop there. runCatching swallows network or parse errors,
     * which leaves the reset values in place.
     */
    private fun fetchExpiryDate(profile: Profile) {
        _expiryDate.value = null
        _expired.value = false
        if (profile.loginType != LoginType.XTREAM) return
        val baseUrl = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return
        val user = profile.xtreamUsername?.takeIf { it.isNotBlank() } ?: return
        val pass = profile.xtreamPassword?.takeIf { it.isNotBlank() } ?: return
        
        viewModelScope.launch {
            runCatching {
                val xtreamBase = normalizeXtreamBaseUrl(baseUrl) ?: (baseUrl.trimEnd('/'))
                val loginUrl = if (xtreamBase.endsWith("/")) "${xtreamBase}player_api.php" else "$xtreamBase/player_api.php"
                val response = apiService.login(loginUrl, user, pass)
                val userInfo = response.body()?.userInfo
                if (userInfo != null) {
                    // exp_date is read as Unix seconds; a missing or non-numeric value becomes 0
                    // and counts as no expiry, e.g. "1700000000" is multiplied by 1000 for Date's
                    // milliseconds.
                    val expTimestamp = userInfo.exp_date?.toLongOrNull() ?: 0L
                    if (expTimestamp > 0L) {
                        val date = Date(expTimestamp * 1000L)
                        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        _expiryDate.value = formatter.format(date)
                    }
                    // Expired when the timestamp is in the past, or when the status is Expired,
                    // Banned or Disabled in any letter case; a null status matches none of these.
                    val expiredNow = (expTimestamp > 0L && expTimestamp * 1000L < System.currentTimeMillis()) || 
                                     userInfo.status.equals("Expired", ignoreCase = true) ||
                                     userInfo.status.equals("Banned", ignoreCase = true) ||
                                     userInfo.status.equals("Disabled", ignoreCase = true)
                    _expired.value = expiredNow
                }
            }
        }
    }

    /**
     * Reads one snapshot of the profiles, so later store changes do not reach this view model. The
     * expiry request starts after loading is cleared, so the profile can show before it.
     */
    fun loadProfile(id: String) {
        viewModelScope.launch {
            _loading.value = true
            val all = sessionRepository.profiles.first()
            _profile.value = all.find { it.id == id }
            _loading.value = false
            
            _profile.value?.let { fetchExpiryDate(it) }
        }
    }

    /**
     * Uses the profile captured at call time. M3U profiles go through loadM3U and all others
     * through loginXtream, with missing fields passed as empty strings; each import stage reported
     * by the repository replaces progress.
     */
    fun refreshPlaylist() {
        val currentProfile = _profile.value ?: return
        viewModelScope.launch {
            _error.value = null
            _progress.value = ImportProgress("", null, ImportStage.PREPARING)

            val result = if (currentProfile.loginType == LoginType.M3U) {
                playlistRepository.loadM3U(
                    currentProfile.m3uUrl ?: "",
                    currentProfile.id,
                    true
                ) { _progress.value = it }
            } else {
                playlistRepository.loginXtream(
                    currentProfile.xtreamBaseUrl ?: "",
                    currentProfile.xtreamUsername ?: "",
                    currentProfile.xtreamPassword ?: "",
                    currentProfile.id
                ) { _progress.value = it }
            }

            result.onFailure {
                _error.value = it.message
                _progress.value = null
            }
            // lastUpdate is stamped only on success; a failed refresh leaves it unchanged.
            if (result.isSuccess) {
                _progress.value = null
                // The profile as stored now: changes made during the refresh stay.
                val stored = sessionRepository.profiles.first().find { it.id == currentProfile.id } ?: currentProfile
                val updated = stored.copy(lastUpdate = System.currentTimeMillis())
                sessionRepository.updateProfile(updated)
                _profile.value = updated
            }
        }
    }

    fun refreshEpg() {
        val profile = _profile.value ?: return
        // Only queues background work; its outcome is not reported through this view model.
        EpgSyncWorker.enqueue(context, profile.id, true, 0L)
    }

    /**
     * The copy is taken from the current snapshot before launching, and the flow is updated only
     * after updateProfile returns.
     */
    fun updateUpdateInterval(hours: Int) {
        val profile = _profile.value ?: return
        val updated = profile.copy(updateInterval = hours)
        viewModelScope.launch {
            sessionRepository.updateProfile(updated)
            _profile.value = updated
        }
    }

    fun updateEpgUrl(url: String) {
        val profile = _profile.value ?: return
        val updated = profile.copy(epgUrl = url)
        viewModelScope.launch {
            sessionRepository.updateProfile(updated)
            _profile.value = updated
        }
    }

    /**
     * A null argument keeps the stored flag, e.g. updatePreferences(showVod = false) changes only
     * showVod.
     */
    fun updatePreferences(
        showLive: Boolean? = null,
        showVod: Boolean? = null,
        showSeries: Boolean? = null,
        showEpg: Boolean? = null
    ) {
        val current = _profile.value ?: return
        val updated = current.copy(
            showLive = showLive ?: current.showLive,
            showVod = showVod ?: current.showVod,
            showSeries = showSeries ?: current.showSeries,
            showEpg = showEpg ?: current.showEpg
        )
        viewModelScope.launch {
            sessionRepository.updateProfile(updated)
            _profile.value = updated
        }
    }

    /**
     * The remote delete runs first, and any exception from it is logged and ignored so the local
     * cleanup still happens. Playlist data and playback data are cleared before the profile itself
     * is deleted, and onDone runs only after all of these steps.
     */
    fun deleteProfile(onDone: () -> Unit) {
        val currentProfile = _profile.value ?: return
        viewModelScope.launch {
            _loading.value = true
            
            try {
                val remoteId = currentProfile.remotePlaylistId
                // Only profiles linked to a remote playlist id make a remote call.
                if (!remoteId.isNullOrBlank()) {
                    supabasePlaylistRepository.deletePlaylist(remoteId)
                }
            } catch (e: Exception) {
                Log.w("EditPlaylistVM", "Suppression playlist distante échouée", e)
            }
            
            playlistRepository.clearProfileData(currentProfile.id)
            playbackRepository.clearProfile(currentProfile.id)
            sessionRepository.deleteProfile(currentProfile.id)
            _loading.value = false
            onDone()
        }
    }
}
