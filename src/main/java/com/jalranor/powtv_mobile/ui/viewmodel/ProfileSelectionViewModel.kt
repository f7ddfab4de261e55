/*
 * Backs the profile picker. Selecting a profile makes it active and links it to the user profile,
 * then checks whether its local data is complete. If it is not, the code repairs or downloads the
 * data while publishing overlay progress, prewarms TMDB rows and the first page, and finally emits
 * one navigation event. Deleting a profile removes its remote playlist, local data, playbacks and
 * entry in that order. isLoading covers both operations, and the two sync flows are non-null only
 * while a sync runs.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

@HiltViewModel
class ProfileSelectionViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val playlistRepository: PlaylistRepository,
    private val tmdbRepository: TmdbRepository,
    private val playbackRepository: PlaybackRepository,
    private val supabasePlaylistRepository: SupabasePlaylistRepository,
    private val userProfileRepository: UserProfileRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Leanback support decides, in selectProfile, whether the playlist is linked to the active
     * user profile or applied through usePlaylistOnActiveProfile.
     */
    private val isTv: Boolean = context.packageManager.hasSystemFeature(
        android.content.pm.PackageManager.FEATURE_LEANBACK
    )

    /**
     * Keeps collecting for 5 seconds after the last subscriber leaves, so a short UI restart does
     * not restart the upstream; emits an empty list until the repository's first value arrives.
     */
    val profiles: StateFlow<List<Profile>> = sessionRepository.profiles
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Rendezvous channel: send suspends until the UI collects the event.
    private val _navigationEvent = Channel<Unit>()
    /**
     * Each event reaches a single collector; while nobody collects, the send in selectProfile
     * stays suspended and isLoading stays true.
     */
    val navigationEvent: Flow<Unit> = _navigationEvent.receiveAsFlow()

    // Progreso de la sincronización inicial
    private val _syncProgress = MutableStateFlow<ImportProgress?>(null)
    /**
     * Null means no sync is running; a progress value with a null fraction still carries a stage.
     */
    val syncProgress: StateFlow<ImportProgress?> = _syncProgress.asStateFlow()

    // Nombre del perfil en proceso de sync (para mostrar en el overlay)
    private val _syncingProfileName = MutableStateFlow<String?>(null)
    val syncingProfileName: StateFlow<String?> = _syncingProfileName.asStateFlow()

    /**
     * Failures in linking, the data checks, the sync and the prewarm are swallowed by runCatching
     * or cut short by timeouts, so they still lead to navigation. An exception from
     * setActiveProfile or from the category repair skips navigation, and the outer finally still
     * clears all state.
     */
    fun selectProfile(profile: Profile) {
        viewModelScope.launch {
            _isLoading.update { true }
            try {
                // 1. Actualizar sesión + linkear con perfil multi-user.
                sessionRepository.setActiveProfile(profile.id)

                // [Multi-user] Asegurar que el "active UserProfile" apunte al playlist
                // profile recién seleccionado. En Mobile con UserProfile activo se linkea
                // a ese perfil; en otro caso se usa el playlist en el perfil activo.
                runCatching {
                    // Takes only the current first emission; null when there is no active user
                    // profile or the flow ends without emitting.
                    val activeUp = userProfileRepository.activeUserProfile.firstOrNull()
                    if (!isTv && activeUp != null) {
                        userProfileRepository.linkPlaylistTo(activeUp.id, profile)
                    } else {
                        userProfileRepository.usePlaylistOnActiveProfile(profile)
                    }
                }

                // 2. Comprobar si faltan datos
                val missingTypes = runCatching {
                    playlistRepository.missingTypesForProfile(
                        profileId  = profile.id,
                        showLive   = profile.showLive,
                        showVod    = profile.showVod,
                        showSeries = profile.showSeries
                    )
                }.getOrDefault(emptyList())

                // Declared var because it is checked again after a repair, and its final value
                // becomes forceRefresh for the download.
                var needsCatRepair = runCatching {
                    playlistRepository.needsCategoryRepair(profile.id)
                }.getOrDefault(false)

                // Si faltan categorías en Xtream, repararlas primero y volver a comprobar.
                if (needsCatRepair && profile.loginType == LoginType.XTREAM) {
                    // With a null or blank URL the repair is skipped and needsCatRepair stays
                    // true. The sync branch then runs, but its Xtream case also needs the URL, so
                    // only the prewarm happens.
                    val baseUrl = profile.xtreamBaseUrl
                    if (!baseUrl.isNullOrBlank()) {
                        _syncingProfileName.value = profile.name
                        _syncProgress.value = ImportProgress("", null, ImportStage.FETCHING_CATEGORIES)

                        // Ejecuta con timeout de seguridad (90 seg)
                        withTimeoutOrNull(90_000) {
                            // The result is ignored and a timeout after 90 s just continues. This
                            // call is not wrapped in runCatching, so its exceptions leave
                            // selectProfile without navigating.
                            playlistRepository.repairMissingCategories(
                                baseUrl = baseUrl,
                                username = profile.xtreamUsername ?: "",
                                pass = profile.xtreamPassword ?: "",
                                profileId = profile.id
                            )
                        }

                        // missingTypes is not recomputed, so the fast path needs both the earlier
                        // missing-types result to be empty and this fresh check to return false.
                        needsCatRepair = runCatching {
                            playlistRepository.needsCategoryRepair(profile.id)
                        }.getOrDefault(false)
                    }
                }

                // Fast path: datos completos y categorías correctas → navegar de inmediato.
                if (missingTypes.isEmpty() && !needsCatRepair) {
                    // Fast path: nothing is missing and no repair is pending, so the overlay flows
                    // are never set and navigation follows this short pause.
                    delay(150) // Breve pausa antes de navegar
                } else {
                    // 3. Sync necesario — conocer el tipo de perfil y lanzar descarga con overlay
                    _syncingProfileName.value = profile.name
                    _syncProgress.value = ImportProgress("", null, ImportStage.PREPARING)
                    try {
                        // A 600 000 ms (10 min) cap on the download; when it expires the code
                        // moves on to the prewarm and navigation anyway.
                        withTimeoutOrNull(600_000) {
                            runCatching {
                                when {
                                    // The when has no else branch, so a login type other than
                                    // XTREAM or M3U, or one without its URL, downloads nothing.
                                    profile.loginType == LoginType.XTREAM &&
                                    !profile.xtreamBaseUrl.isNullOrBlank() -> {
                                        // Progress callbacks overwrite syncProgress directly.
                                        // forceRefresh is true only when categories still need
                                        // repair after the repair attempt above.
                                        playlistRepository.refreshXtreamIfNeeded(
                                            baseUrl          = profile.xtreamBaseUrl!!,
                                            username         = profile.xtreamUsername ?: "",
                                            pass             = profile.xtreamPassword ?: "",
                                            profileId        = profile.id,
                                            forceRefresh     = needsCatRepair,
                                            allForeground    = true
                                        ) { info -> _syncProgress.value = info }
                                    }
                                    // Same contract as the Xtream branch, keyed by m3uUrl instead
                                    // of the Xtream credentials.
                                    profile.loginType == LoginType.M3U &&
                                    !profile.m3uUrl.isNullOrBlank() -> {
                                        playlistRepository.loadM3U(
                                            url              = profile.m3uUrl!!,
                                            profileId        = profile.id,
                                            forceRefresh     = needsCatRepair
                                        ) { info -> _syncProgress.value = info }
                                    }
                                }
                            }
                        }

                        // ── Precalentar filas TMDB ───────────
                        // Carga las cuatro filas TMDB en paralelo (movies + tv) para
                        // que HomeScreen las encuentre ya cargadas en TmdbRepository.
                        _syncProgress.value = ImportProgress("", 0.97f, ImportStage.PREPARING_HOME)
                        // The TMDB rows and the playlist preload share one 90 s budget.
                        withTimeoutOrNull(90_000) {
                            runCatching {
                                // If one request fails, coroutineScope cancels the other three,
                                // and the failure stops at runCatching; whatever rows already
                                // loaded stay loaded.
                                coroutineScope {
                                    listOf(
                                        async { tmdbRepository.getTrendingMovies() },
                                        async { tmdbRepository.getPopularMovies() },
                                        async { tmdbRepository.getTrendingTv() },
                                        async { tmdbRepository.getPopularTv() }
                                    ).forEach { it.await() }
                                }
                            }

                            // Precarga de categorías + primera página del perfil.
                            runCatching {
                                // Runs even when the TMDB block failed, since that failure was
                                // caught above.
                                playlistRepository.preloadCategoriesAndFirstPage(profile.id)
                            }
                        }
                    } finally {
                        // Clears the overlay before the navigation event is sent, even when the
                        // sync branch throws.
                        _syncProgress.value = null
                        _syncingProfileName.value = null
                    }
                }

                // Suspends until the UI collects the event, so the outer finally runs only after
                // delivery or cancellation.
                _navigationEvent.send(Unit)
            } finally {
                // Se ejecuta SIEMPRE (incl. error o timeout).
                // Garantiza que el overlay desaparezca sin importar qué falle arriba.
                _syncProgress.value = null
                _syncingProfileName.value = null
                // Cleared last, after the overlay flows, for both the fast and the sync path.
                _isLoading.update { false }
            }
        }
    }

    /**
     * Remote deletion errors are ignored, but the local steps are not wrapped. An exception there
     * skips the remaining steps while the finally still resets isLoading.
     */
    fun deleteProfile(profile: Profile) {
        viewModelScope.launch {
            _isLoading.update { true }
            try {
                // Delete remote playlist first if synced
                val remoteId = profile.remotePlaylistId
                if (!remoteId.isNullOrBlank()) {
                    // Only profiles with a non-blank remotePlaylistId touch the remote store.
                    runCatching { supabasePlaylistRepository.deletePlaylist(remoteId) }
                }
                // Delete all locally stored data for this playlist profile
                playlistRepository.clearProfileData(profile.id)
                // Delete all local playbacks for this profile
                playbackRepository.clearProfile(profile.id)
                // Delete the profile entry
                sessionRepository.deleteProfile(profile.id)
            } finally {
                _isLoading.update { false }
            }
        }
    }
}
