/*
 * Backs a profile edit screen: it loads one stored profile, exposes its fields and status flags as
 * StateFlows, and writes changes back through SessionRepository. loadProfile must run first,
 * because every other action reads _profile and returns without doing anything while it is null.
 * Saving validates input on the caller's thread, then in a coroutine updates the linked remote
 * playlist, if there is one, before the local profile, and stops if that update reports false. The
 * other actions re-download the catalogue, enqueue the guide worker, change the guide offset or
 * sync interval, hide or show adult categories for movie, live and series, or delete the profile
 * together with its cached data.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.data.api.XtreamApiService
import com.jalranor.powtv_mobile.data.epg.EpgRepository
import com.jalranor.powtv_mobile.data.epg.EpgSyncWorker
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.M3uSource
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.util.AdultCategories
import com.jalranor.powtv_mobile.util.normalizeXtreamBaseUrl
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Each action runs in viewModelScope, so pending work is cancelled when the ViewModel is cleared;
 * the busy and saving flags are reset in finally blocks where the action has one.
 */
@HiltViewModel
class ProfileInfoEditViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionRepository: SessionRepository,
    private val supabasePlaylistRepository: SupabasePlaylistRepository,
    private val apiService: XtreamApiService,
    private val playlistRepository: PlaylistRepository,
    private val settingsRepository: SettingsRepository,
    private val playbackRepository: PlaybackRepository,
    private val epgRepository: EpgRepository
) : ViewModel() {

    /**
     * True only when at least one adult category exists for the profile and every one of them is
     * hidden.
     */
    private val _adultHidden = MutableStateFlow(false)
    val adultHidden: StateFlow<Boolean> = _adultHidden.asStateFlow()
    /**
     * Stays true while setHideAdult is writing settings, so the screen can disable the toggle
     * during the write.
     */
    private val _adultBusy = MutableStateFlow(false)
    val adultBusy: StateFlow<Boolean> = _adultBusy.asStateFlow()

    private val adultTypes = listOf(StreamType.MOVIE, StreamType.LIVE, StreamType.SERIES)

    /**
     * Recomputes _adultHidden from the stored categories and the hidden-category settings. A type
     * whose categories fail to load counts as having none. Example: movie has adult categories A
     * and B with only A hidden, and live and series have none, so adult = {A, B} and hiddenAdult =
     * {A}, which gives false. If no type has adult categories, the result is also false.
     */
    private suspend fun refreshAdultHidden(profileId: String?) {
        val adult = mutableSetOf<String>()
        val hiddenAdult = mutableSetOf<String>()
        for (type in adultTypes) {
            val cats = runCatching { playlistRepository.getCategories(type, profileId) }
                .getOrDefault(emptyList())
            val adultCats = AdultCategories.filterAdult(cats)
            if (adultCats.isNotEmpty()) {
                adult.addAll(adultCats)
                // first() takes the current hidden set once instead of collecting the flow.
                val hidden = settingsRepository.hiddenCategories(type, profileId).first()
                hiddenAdult.addAll(adultCats.filter { it in hidden })
            }
        }
        _adultHidden.value = adult.isNotEmpty() && hiddenAdult.containsAll(adult)
    }

    /**
     * Applies the hide or show choice to every adult category of each type for the loaded profile.
     * It then sets _adultHidden to the requested value directly, without recomputing it, even when
     * no adult category was found. If a settings write throws, the flag keeps its old value and
     * only the busy flag is reset.
     */
    fun setHideAdult(hide: Boolean) {
        val id = _profile.value?.id ?: return
        viewModelScope.launch {
            _adultBusy.value = true
            try {
                for (type in adultTypes) {
                    val cats = runCatching { playlistRepository.getCategories(type, id) }
                        .getOrDefault(emptyList())
                    val adultCats = AdultCategories.filterAdult(cats)
                    if (adultCats.isNotEmpty()) {
                        settingsRepository.setCategoriesHidden(type, id, adultCats, hide)
                    }
                }
                _adultHidden.value = hide
            } finally {
                _adultBusy.value = false
            }
        }
    }


    /**
     * Holds the profile being edited; it stays null until loadProfile finds one and returns to
     * null when a lookup fails.
     */
    private val _profile = MutableStateFlow<Profile?>(null)
    val profile: StateFlow<Profile?> = _profile.asStateFlow()

    /**
     * Holds a dd/MM/yyyy string; it is null for non-Xtream profiles, missing credentials, a failed
     * request or a missing or non-positive timestamp.
     */
    private val _expiryDate = MutableStateFlow<String?>(null)
    val expiryDate: StateFlow<String?> = _expiryDate.asStateFlow()

    /**
     * Starts as true so the screen shows a loading state before loadProfile has run.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _success = MutableStateFlow(false)
    val success: StateFlow<Boolean> = _success.asStateFlow()

    /**
     * Clears any old error, resolves the requested id against the active profile and looks it up
     * in the stored list. fetchExpiryDate starts its own coroutine, so loading can turn false
     * before the expiry date arrives. The adult check is awaited before loading ends, and any
     * failure in it is ignored.
     */
    fun loadProfile(id: String?) {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null

            val activeProfile = sessionRepository.activeProfile.first()
            // For example, the id "active" with active profile "p1" resolves to "p1"; when no id
            // is given and no profile is active, the result is null.
            val targetId = resolveProfileId(id, activeProfile?.id)

            if (targetId == null) {
                _profile.value = null
                _error.value = context.getString(R.string.profile_err_no_active)
                _loading.value = false
                return@launch
            }

            val profiles = sessionRepository.profiles.first()
            val foundProfile = profiles.find { it.id == targetId }

            if (foundProfile != null) {
                _profile.value = foundProfile
                fetchExpiryDate(foundProfile)
                runCatching { refreshAdultHidden(foundProfile.id) }
            } else {
                _profile.value = null
                _error.value = context.getString(R.string.profile_err_not_found)
            }

            _loading.value = false
        }
    }

    /**
     * Clears the previous date first so that a non-Xtream profile never shows a stale value. It
     * returns early when any of the three credentials is blank. The login request runs in its own
     * coroutine, and runCatching silently drops any exception it throws.
     */
    private fun fetchExpiryDate(profile: Profile) {
        _expiryDate.value = null
        if (profile.loginType != LoginType.XTREAM) return

        val baseUrl = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return
        val username = profile.xtreamUsername?.takeIf { it.isNotBlank() } ?: return
        val password = profile.xtreamPassword?.takeIf { it.isNotBlank() } ?: return

        viewModelScope.launch {
            runCatching {
                // When normalization returns null, the fallback is built from the stored base URL.
                val normalizedBase = normalizeXtreamBaseUrl(baseUrl)
                    ?: baseUrl.trimEnd(*charArrayOf())
                // Guarantees exactly one slash before player_api.php, whether or not the base URL
                // already ends with one.
                val apiUrl = if (normalizedBase.endsWith("/")) normalizedBase else "$normalizedBase/"
                val response = apiService.login("${apiUrl}player_api.php", username, password)
                val expDate = response.body()?.userInfo?.exp_date
                // exp_date is read as seconds since the epoch and multiplied by 1000 for Date; a
                // value that is not numeric, or is zero, leaves the expiry null.
                val expTimestamp = expDate.orEmpty().toLongOrNull()
                if (expTimestamp != null && expTimestamp > 0) {
                    _expiryDate.value = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(expTimestamp * 1000))
                }
            }
        }
    }

    /**
     * Sauvegarde les informations d'un profil. Le profil étant la source Supabase, on
     * synchronise aussi la playlist distante quand il y en a une.
     *  - M3U : `m3uUrl` est seul utilisé (baseUrl/username/password peuvent être null).
     *  - Xtream : les 3 champs (baseUrl, username, password) sont obligatoires.
     */
    fun saveProfileInfo(
        name: String,
        url: String,
        username: String?,
        password: String?,
        epgUrl: String?,
        /**
         * Sources M3U supplémentaires, une par ligne au format `Nom|URL` (ou `URL`).
         * null = ne pas toucher aux sources existantes.
         */
        extraSourcesRaw: String? = null
    ) {
        // Validation runs before the coroutine starts, so errors appear immediately and _saving is
        // never toggled for rejected input.
        val currentProfile = _profile.value
        if (currentProfile == null) {
            _error.value = context.getString(R.string.profile_err_no_loaded)
            return
        }

        if (name.isBlank()) {
            _error.value = context.getString(R.string.profile_err_name_required)
            return
        }
        if (url.isBlank()) {
            _error.value = context.getString(R.string.profile_err_url_required)
            return
        }
        // Only Xtream profiles require credentials; M3U profiles may pass null for both.
        if (currentProfile.loginType == LoginType.XTREAM) {
            if (username.isNullOrBlank() || password.isNullOrBlank()) {
                _error.value = context.getString(R.string.profile_err_xtream_creds)
                return
            }
        }

        viewModelScope.launch {
            _saving.value = true
            _error.value = null
            _success.value = false

            try {
                // Xtream URLs are normalized, falling back to the entered URL when normalization
                // returns null; M3U URLs are stored exactly as entered.
                val normalizedUrl = if (currentProfile.loginType == LoginType.XTREAM) {
                    normalizeXtreamBaseUrl(url) ?: url.trimEnd(*charArrayOf())
                } else {
                    url
                }
                // A blank or whitespace-only EPG URL is stored as null.
                val cleanEpgUrl = epgUrl?.trim()?.takeIf { it.isNotBlank() }

                // A profile without a remote playlist skips the cloud call and counts as synced.
                // When the update returns false, nothing is saved locally, the cloud error is
                // shown, and the finally block still clears _saving.
                val cloudSynced = currentProfile.remotePlaylistId?.let { remoteId ->
                    val type = if (currentProfile.loginType == LoginType.XTREAM) "xtream" else ""
                    supabasePlaylistRepository.updatePlaylist(
                        playlistId = remoteId,
                        name = name,
                        type = type,
                        url = normalizedUrl,
                        username = username,
                        password = password
                    )
                } ?: true

                if (!cloudSynced) {
                    _error.value = context.getString(R.string.profile_err_cloud_sync)
                    return@launch
                }

                // Sources M3U supplémentaires (format "Nom|URL" par ligne).
                // null = ne pas modifier (cas Xtream ou appel par défaut).
                val extraSources = if (extraSourcesRaw != null &&
                    currentProfile.loginType == LoginType.M3U
                ) {
                    // Each line is split on the first "|" only, so later pipes stay part of the
                    // URL. Example: "Sports|URL" gives name Sports; "|URL" gives name Source; a
                    // bare line starting with http gives name Source; "News|" or plain text is
                    // dropped; blank lines are skipped.
                    extraSourcesRaw.lines().mapNotNull { line ->
                        val trimmed = line.trim()
                        if (trimmed.isEmpty()) return@mapNotNull null
                        val parts = trimmed.split("|", limit = 2)
                        when {
                            parts.size == 2 && parts[1].isNotBlank() ->
                                M3uSource(name = parts[0].trim().ifBlank { "Source" }, url = parts[1].trim())
                            parts[0].startsWith("http", ignoreCase = true) ->
                                M3uSource(name = "Source", url = parts[0].trim())
                            else -> null
                        }
                    }
                } else currentProfile.extraM3uSources

                // M3U : `m3uUrl` reste l'URL principale (= l'URL saisie). Les champs Xtream
                // ne sont touchés que pour un profil Xtream ; ainsi, un profil M3U conserve
                // son éventuel `xtreamBaseUrl` existant.
                val newM3uUrl = if (currentProfile.loginType == LoginType.M3U) normalizedUrl
                                else currentProfile.m3uUrl
                // A profile of one login type keeps the URL field of the other type unchanged.
                val newXtreamBaseUrl = if (currentProfile.loginType == LoginType.XTREAM) normalizedUrl
                                       else currentProfile.xtreamBaseUrl

                // Username and password are copied as given, so an M3U save stores whatever the
                // caller passes, including null.
                val updatedProfile = currentProfile.copy(
                    name = name,
                    m3uUrl = newM3uUrl,
                    extraM3uSources = extraSources,
                    xtreamBaseUrl = newXtreamBaseUrl,
                    xtreamUsername = username,
                    xtreamPassword = password,
                    epgUrl = cleanEpgUrl
                )

                // The store is written before the in-memory state, and success is set only after
                // both steps, so a throw here leaves _profile on the old value.
                sessionRepository.updateProfile(updatedProfile)
                _profile.value = updatedProfile
                _success.value = true
            } catch (e: Exception) {
                // Any exception, from the remote update or the local write, is shown with its
                // message, or an empty string when it has none.
                _error.value = context.getString(R.string.profile_err_unexpected, e.message ?: "")
            } finally {
                _saving.value = false
            }
        }
    }

    fun clearError() { _error.value = null }
    fun clearSuccess() { _success.value = false }

    // Progression de la resynchronisation de la playlist en cours.
    private val _refreshProgress = MutableStateFlow<ImportProgress?>(null)
    /**
     * Stays null when no refresh is running; the UI can treat a non-null value as "refresh in
     * progress".
     */
    val refreshProgress: StateFlow<ImportProgress?> = _refreshProgress.asStateFlow()

    private val _epgStatus = MutableStateFlow<EpgRepository.EpgStatus?>(null)
    val epgStatus: StateFlow<EpgRepository.EpgStatus?> = _epgStatus.asStateFlow()

    /** Re-télécharge la playlist depuis la source et l'écrase localement. */
    fun refreshPlaylist() {
        val p = _profile.value ?: return
        viewModelScope.launch {
            // Shows a preparing stage immediately, before the repository's first progress
            // callback.
            _refreshProgress.value = ImportProgress("", null, ImportStage.PREPARING)
            // M3U profiles reload their main URL with forceRefresh; every other login type goes
            // through loginXtream, with missing fields passed as empty strings. Each progress
            // callback replaces the flow value.
            val result = when (p.loginType) {
                LoginType.M3U -> playlistRepository.loadM3U(p.m3uUrl.orEmpty(), p.id, forceRefresh = true) { pr ->
                    _refreshProgress.value = pr
                }
                else -> playlistRepository.loginXtream(
                    p.xtreamBaseUrl.orEmpty(), p.xtreamUsername.orEmpty(), p.xtreamPassword.orEmpty(),
                    p.id
                ) { pr -> _refreshProgress.value = pr }
            }
            // Cleared before the result is checked, so progress disappears on both success and
            // failure.
            _refreshProgress.value = null
            if (result.isSuccess) {
                val now = System.currentTimeMillis()
                // The profile as stored now: changes made during the refresh stay.
                val updated = (sessionRepository.profiles.first().find { it.id == p.id } ?: p).copy(lastUpdate = now)
                sessionRepository.updateProfile(updated)
                _profile.value = updated
            }
            // A failure with a null message sets _error to null, so no error is shown.
            result.onFailure { _error.value = it.message }
        }
    }

    /** Relance le worker guide (force). */
    fun refreshEpg() {
        val p = _profile.value ?: return
        // force = true with zero delay requests an immediate run; the outcome is not tracked here,
        // and loadEpgStatus reads it afterwards.
        EpgSyncWorker.enqueue(context, p.id, force = true, initialDelaySeconds = 0L)
    }

    /** Met à jour le décalage horaire du guide (en heures) et persiste. */
    fun setEpgOffset(hours: Int) {
        val p = _profile.value ?: return
        viewModelScope.launch {
            // Copies the profile captured when the call was made, with the offset clamped to the
            // range -12..12; for example, 15 becomes 12 and -20 becomes -12.
            val updated = p.copy(epgOffsetHours = hours.coerceIn(-12, 12))
            sessionRepository.updateProfile(updated)
            _profile.value = updated
        }
    }

    fun loadEpgStatus() {
        val id = _profile.value?.id ?: return
        viewModelScope.launch {
            // A failing status call leaves the status null instead of surfacing an error.
            _epgStatus.value = runCatching { epgRepository.status(id) }.getOrNull()
        }
    }

    /** Définit l'intervalle de sync auto (en heures) et persiste. */
    fun setUpdateInterval(hours: Int) {
        val p = _profile.value ?: return
        viewModelScope.launch {
            // The interval is stored as given, with no range check.
            val updated = p.copy(updateInterval = hours)
            sessionRepository.updateProfile(updated)
            _profile.value = updated
        }
    }

    private val _deleting = MutableStateFlow(false)
    val deleting: StateFlow<Boolean> = _deleting.asStateFlow()

    /**
     * Supprime la playlist :
     *  - côté Supabase si liée au cloud
     *  - côté Room : tout le contenu mis en cache + la progression de lecture.
     * Supprime ensuite le profil du SessionRepository, puis appelle [onDone].
     */
    fun deleteProfile(onDone: () -> Unit) {
        // A failure on the remote side is only logged, so local cleanup still runs. An exception
        // from a local step skips the steps after it, but the finally block still resets _deleting
        // and calls onDone.
        val p = _profile.value ?: return
        viewModelScope.launch {
            _deleting.value = true
            try {
                // 1. Côté cloud : si la playlist était liée à Supabase, on la supprime.
                p.remotePlaylistId?.takeIf { it.isNotBlank() }?.let { rid ->
                    runCatching { supabasePlaylistRepository.deletePlaylist(rid) }.onFailure { e ->
                        Log.w("ProfileInfoEditVM", "Suppression playlist distante échouée", e)
                    }
                }
                // 2. Côté local : vider tout ce qui dépend du profil (catalogue + progression).
                playlistRepository.clearProfileData(p.id)
                playbackRepository.clearProfile(p.id)
                // 3. Suppression du profil.
                sessionRepository.deleteProfile(p.id)
            } finally {
                _deleting.value = false
                onDone()
            }
        }
    }

    /**
     * Examples: (null, "p1") and ("  ", "p1") give "p1"; ("p2", "p1") gives "p2"; (null, null)
     * gives null, which loadProfile reports as no active profile.
     */
    companion object {
        /**
         * Résout l'identifiant du profil à charger. Un identifiant absent, vide ou égal au
         * placeholder "active" désigne le profil actif.
         */
        internal fun resolveProfileId(requestedId: String?, activeProfileId: String?): String? =
            if (requestedId.isNullOrBlank() || requestedId == "active") activeProfileId else requestedId
    }
}
