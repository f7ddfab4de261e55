/*
 * Backs the profile picker screen: it exposes profiles, the active profile, device playlists and
 * busy, progress and error flags as StateFlows that the UI collects. At construction it may sync
 * with the remote side, ensures a default profile on TV devices, then raises `initialized`.
 * Selecting a profile activates it and may hand legacy playlists to a lone profile. It then picks
 * and imports a playlist and reports a Destination through a callback. The other actions link,
 * import or delete playlists, wrapping most repository calls in runCatching so that one failure
 * does not stop the remaining steps.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class WhoIsWatchingViewModel @Inject constructor(
    internal val userProfileRepository: UserProfileRepository,
    private val sessionRepository: SessionRepository,
    private val playlistRepository: PlaylistRepository,
    private val playbackRepository: PlaybackRepository,
    private val supabasePlaylistRepository: SupabasePlaylistRepository,
    private val activateur: ActivateurDePlaylist,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the upstream collection alive for five seconds after the last
     * collector leaves, so a brief resubscription such as a configuration change does not restart
     * it.
     */
    val profiles: StateFlow<List<UserProfile>> = userProfileRepository.userProfiles
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val activeProfileId: StateFlow<String?> = UserProfileIdFlow(userProfileRepository.activeUserProfile)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Set to true by attachPlaylistsTo, selectProfile and deleteProfile, and reset in their
     * finally blocks, so a failure or cancellation still clears it.
     */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _syncProgress = MutableStateFlow<ImportProgress?>(null)
    val syncProgress: StateFlow<ImportProgress?> = _syncProgress.asStateFlow()

    private val _syncingPlaylistName = MutableStateFlow<String?>(null)
    val syncingPlaylistName: StateFlow<String?> = _syncingPlaylistName.asStateFlow()

    private val _initialized = MutableStateFlow(false)
    val initialized: StateFlow<Boolean> = _initialized.asStateFlow()

    internal val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    fun clearError() { _error.value = null }

    // ── Playlists de l'appareil ──
    val devicePlaylists: StateFlow<List<Profile>> = sessionRepository.profiles
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Only on TV devices does init create a default profile.
     */
    private val estTv: Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    init {
        viewModelScope.launch {
            // En cas d'erreur de lecture, on considère qu'il existe déjà des profils.
            val aucunLocal = runCatching {
                userProfileRepository.userProfiles.first().isEmpty()
            }.getOrDefault(false)

            val adopteGlobal = if (aucunLocal) {
                // The adoption attempt gets at most 8 seconds. A timeout yields null, which
                // becomes false, so the code falls back to syncWithRemote.
                withTimeoutOrNull(8_000) { synchronise() } ?: false
            } else false

            if (estTv) userProfileRepository.ensureDefaultProfile()
            // This is set before syncWithRemote runs, so the UI does not wait for that remote
            // round trip.
            _initialized.value = true

            // When a global adoption succeeded, a second remote sync is skipped.
            if (!adopteGlobal) {
                userProfileRepository.syncWithRemote()
            }
        }
    }

    /**
     * Lie au profil les playlists cochées (par id) et délie les autres, en ignorant les erreurs.
     * Active le profil si [activer]. Si le profil est (ou devient) le profil actif, fait de la
     * première playlist cochée la session courante quand sa playlist active n'est plus cochée.
     */
    fun attachPlaylistsTo(
        profile: UserProfile,
        playlistIds: List<String>,
        activer: Boolean = true,
        onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            _busy.value = true
            try {
                if (activer) {
                    userProfileRepository.setActiveProfile(profile.id)
                }
                // Every device playlist is visited. A checked id is linked and any other is
                // unlinked, so after the loop the profile's links match playlistIds exactly, apart
                // from calls that failed silently.
                val device = sessionRepository.profiles.first()
                device.forEach { p ->
                    runCatching {
                        if (p.id in playlistIds) {
                            userProfileRepository.linkPlaylistTo(profile.id, p)
                        } else {
                            userProfileRepository.unlinkPlaylistFrom(profile.id, p)
                        }
                    }
                }
                // Without activation, the session playlist is left alone unless this profile is
                // already the active one.
                if (!activer && userProfileRepository.activeUserProfile.first()?.id != profile.id) {
                    return@launch
                }
                val active = sessionRepository.activeProfile.first()
                // If the current session playlist is still checked, it is kept. For example,
                // active "b" with checked ["a","b"] changes nothing.
                if (active != null && active.id in playlistIds) return@launch
                // If nothing is checked, no session playlist is set. Otherwise the first checked
                // id wins, e.g. "a" for ["a","b"] when the active one is "c".
                val first = playlistIds.firstOrNull() ?: return@launch
                sessionRepository.setActiveProfile(first)
            } finally {
                _busy.value = false
                onDone()
            }
        }
    }

    fun verifyPin(profile: UserProfile, pin: String): Boolean =
        userProfileRepository.verifyPin(profile, pin)

    /**
     * Holds the running selection so that a newer call can cancel it.
     */
    private var selectionJob: Job? = null

    /**
     * Active le profil choisi, migre si besoin les playlists héritées, puis choisit la playlist
     * courante parmi celles visibles pour ce profil (en important son catalogue si besoin)
     * et indique la destination. Une sélection précédente encore en cours est annulée.
     */
    fun selectProfile(profile: UserProfile, onDestination: (Destination) -> Unit) {
        val previous = selectionJob
        selectionJob?.cancel()
        selectionJob = viewModelScope.launch {
            // The previous job is awaited after its cancellation, so its finally block resets busy
            // before this job sets it again. Without this, a stale reset could clear busy in the
            // middle of the new selection.
            previous?.join()
            _busy.value = true
            try {
                userProfileRepository.setActiveProfile(profile.id)

                migrerHeritees(profile)

                // The profile is reread after migration so that newly linked playlists count. If
                // it is not found, the passed instance is used.
                val refreshed = userProfileRepository.userProfiles.first()
                    .firstOrNull { it.id == profile.id } ?: profile
                // Playlists visibles pour le profil.
                val devices = sessionRepository.profiles.first()
                val visibles = userProfileRepository.visiblePlaylistsFor(refreshed, devices, true)
                // With no visible playlist, the user is sent to choose one and no session change
                // happens.
                if (visibles.isEmpty()) {
                    onDestination(Destination.PLAYLIST_SELECTION)
                    return@launch
                }
                val current = sessionRepository.activeProfile.first()
                // The current session playlist is kept if this profile can see it. Otherwise the
                // first visible one is used. For example, current "x" with visibles [y, x] gives
                // x, and current "z" gives y.
                val target = (current?.takeIf { a -> visibles.any { it.id == a.id } }) ?: visibles.first()
                val imported = importIfNeeded(target)
                // If activation reported no import and the target's catalogue is empty, another
                // visible playlist with content is preferred. When none exists, the target is kept
                // anyway.
                val ready = if (imported || !activateur.catalogueVide(target)) target
                else {
                    visibles.firstOrNull { it.id != target.id && !activateur.catalogueVide(it) } ?: target
                }
                // The session is written only when the choice changes.
                if (current?.id != ready.id) sessionRepository.setActiveProfile(ready.id)
                onDestination(Destination.MAIN)
            } finally {
                _busy.value = false
            }
        }
    }

    // ── Migration héritées — prendre la propriété silencieusement ───────
    // Si ce profil n'a aucune playlist visible mais qu'il est le seul profil global
    // existant, les playlists legacy (ownerProfileId == null) lui appartiennent.
    private suspend fun migrerHeritees(profile: UserProfile) {
        val devices = sessionRepository.profiles.first()
        // Legacy playlists are those whose ownerProfileId is null.
        val toutesLegacy = devices.filter { it.ownerProfileId == null }
        if (toutesLegacy.isNotEmpty()) {
            val visibles = userProfileRepository.visiblePlaylistsFor(profile, devices, true)
            if (visibles.isEmpty()) {
                val tousLesProfils = userProfileRepository.userProfiles.first()
                // They are claimed only when this profile sees nothing and at most one profile
                // exists, so playlists are never silently given to one of several profiles.
                if (tousLesProfils.size <= 1) {
                    toutesLegacy.forEach { p ->
                        runCatching { userProfileRepository.linkPlaylistTo(profile.id, p) }
                    }
                }
            }
        }
    }

    /** Active la playlist `target` via l'activateur en publiant la progression d'import. */
    private suspend fun importIfNeeded(target: Profile): Boolean = activateur.activer(
        target,
        { _syncProgress.value = it },
        { _syncingPlaylistName.value = it },
    )

    /**
     * Importe, en tâche de fond, le catalogue de chaque playlist cochée, avec le bandeau de
     * progression. Les erreurs d'import sont ignorées ; n'écrit que _syncProgress et
     * _syncingPlaylistName.
     */
    fun importerPlaylists(playlistIds: List<String>, onDone: () -> Unit = {}) {
        // An empty list completes at once, on the caller's thread, with no coroutine launched.
        if (playlistIds.isEmpty()) { onDone(); return }
        viewModelScope.launch {
            try {
                val toutes = sessionRepository.profiles.first()
                playlistIds.forEach { id ->
                    val p = toutes.firstOrNull { it.id == id } ?: return@forEach
                    runCatching { importIfNeeded(p) }
                }
            } finally {
                // The progress banner is cleared even if the loop is cancelled.
                _syncProgress.value = null
                _syncingPlaylistName.value = null
                onDone()
            }
        }
    }

    /**
     * On failure the error message is published, with "unknown" when it is null, and onDone
     * receives null instead of a profile.
     */
    fun addProfile(name: String, avatarKey: String, pin: String?, onDone: (UserProfile?) -> Unit) {
        viewModelScope.launch {
            userProfileRepository.addProfile(name, avatarKey, pin)
                .onSuccess { onDone(it) }
                .onFailure { _error.value = it.message ?: "unknown"; onDone(null) }
        }
    }

    /**
     * No busy flag is raised here, and failures surface only through `error`.
     */
    fun saveProfileEdits(
        profile: UserProfile,
        newName: String,
        newAvatarKey: String,
        pin: String?,
        changePin: Boolean,
    ) {
        viewModelScope.launch {
            // Nom, avatar et PIN (si demandé) en une seule mise à jour du profil.
            runCatching { saveProfileEdits(newName, changePin, profile, pin, newAvatarKey) }
                .onFailure { _error.value = it.message ?: "unknown" }
        }
    }

    fun deleteProfile(profile: UserProfile, onDone: () -> Unit) {
        viewModelScope.launch {
            _busy.value = true
            try {
                // Vider l'état de lecture du profil avant de le supprimer.
                runCatching { playbackRepository.clearProfile(profile.id) }
                // The returned list holds the playlists removed along with the profile. Each one
                // is then cleaned up below.
                val deleted = userProfileRepository.deleteProfile(profile.id)
                // Pour chaque playlist supprimée : Supabase d'abord, puis les données locales.
                deleted.forEach { p ->
                    if (p.remotePlaylistId != null) {
                        // The remote copy is deleted before local data. Each call is wrapped
                        // separately, so one failing step does not block the rest.
                        runCatching { supabasePlaylistRepository.deletePlaylist(p.remotePlaylistId) }
                    }
                    runCatching { playlistRepository.clearProfileData(p.id) }
                    runCatching { playbackRepository.clearProfile(p.id) }
                    runCatching { sessionRepository.deleteProfile(p.id) }
                }
            } finally {
                _busy.value = false
                onDone()
            }
        }
    }

    /**
     * MAIN means a playable playlist was chosen. PLAYLIST_SELECTION means the profile sees no
     * playlist yet.
     */
    enum class Destination { MAIN, PLAYLIST_SELECTION }
}
