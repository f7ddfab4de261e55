package com.jalranor.powtv_mobile.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.auth.AuthRepository
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Décide vers quel écran naviguer après le splash :
 *   1. appareil à activer -> [SplashDestination.Expired]
 *   2. statut inconnu -> [SplashDestination.Expired] (ou [SplashDestination.WelcomeAuth]
 *      si un compte est requis et absent)
 *   3. aucun profil local -> [SplashDestination.Login]
 *   4. profil mais aucun choisi -> [SplashDestination.ProfileSelection]
 *   5. profil choisi -> [SplashDestination.Main]
 *
 * Après les contrôles de statut et de langue, la décision est faite dans un
 * bloc try/catch : toute erreur mène à [SplashDestination.Login].
 */
@HiltViewModel
class SplashViewModel @Inject constructor(
    internal val sessionRepository: SessionRepository,
    internal val deviceRepository: DeviceRepository,
    internal val authRepository: AuthRepository,
    internal val settingsRepository: SettingsRepository,
    internal val playlistRepository: PlaylistRepository,
    internal val supabasePlaylistRepository: SupabasePlaylistRepository,
    private val userProfileRepository: UserProfileRepository,
) : ViewModel() {

    /**
     * État observable : `null` tant que la décision n'est pas terminée.
     */
    private val _destination = MutableStateFlow<SplashDestination?>(null)
    val destination: StateFlow<SplashDestination?> = _destination

    /** Progression de la synchro initiale de contenu (null hors import en cours). */
    internal val _initialSync = MutableStateFlow<ImportProgress?>(null)
    val initialSync: StateFlow<ImportProgress?> = _initialSync

    /**
     * [requireAccount] : sans compte connecté, diriger vers l'écran d'accueil
     * d'authentification.
     * [promptProfileOnFirstLaunch] : une seule fois, force l'écran de choix
     * de profil au premier lancement s'il existe des profils.
     * [waitForInitialContent] : avant d'accéder au Main, attend la synchro
     * initiale du contenu du profil choisi.
     * [promptUserProfile] : force l'écran "Qui regarde ?" comme destination.
     */
    fun decideDestination(
        requireAccount: Boolean = false,
        promptProfileOnFirstLaunch: Boolean = false,
        waitForInitialContent: Boolean = false,
        promptUserProfile: Boolean = false,
    ) {
        // Filet de sécurité global : l'app ne peut pas rester bloquée plus
        // de 25 s sur l'écran de lancement.
        viewModelScope.launch {
            // This timer runs alongside the decision and only writes while destination is still
            // null, so it never overrides a real result. Each call to decideDestination starts
            // another timer.
            delay(25_000)
            if (_destination.value == null) {
                Log.w("SplashViewModel", "Aucune destination après 25 s — sortie forcée de l'écran de lancement")
                _destination.value = SplashDestination.ProfileSelection
            }
        }

        viewModelScope.launch {
            // Nothing before the try block is inside it. Errors from the status, activation or
            // token calls are not turned into Login, and destination stays null until the 25 s
            // fallback.
            val status = coroutineScope { checkStatus() }
            val activation = deviceRepository.activationRequise()
            when {
                // Activation is checked before the status, so a device needing activation always
                // goes to Expired, whatever the status.
                activation -> { _destination.value = SplashDestination.Expired; return@launch }
                // Statut impossible à vérifier : écran `expired`, sauf si un
                // compte est requis et qu'aucun n'est connecté.
                status == "unknown" -> {
                    when {
                        requireAccount && authRepository.accessToken == null -> {
                            _destination.value = SplashDestination.WelcomeAuth
                            return@launch
                        }
                        else -> {
                            _destination.value = SplashDestination.Expired
                            return@launch
                        }
                    }
                }
                status == "auth_error" -> {
                    _destination.value = SplashDestination.AuthError
                    return@launch
                }
            }

            // En cas d'échec ou de timeout, la langue est considérée comme choisie.
            val langChosen = runCatching {
                // runCatching also catches the timeout, so a slow or failing check leaves language
                // counted as chosen.
                withTimeout(10_000) { isLanguageChosen() }
            }.getOrDefault(true)
            if (!langChosen) { _destination.value = SplashDestination.LanguageSelect; return@launch }
            if (requireAccount && authRepository.accessToken == null) {
                _destination.value = SplashDestination.WelcomeAuth
                return@launch
            }
            if (promptUserProfile) {
                _destination.value = SplashDestination.WhoIsWatching
                return@launch
            }
            try {
                // Each withTimeout in this block throws on expiry, and the catch below takes it,
                // so a slow session store leads to Login.
                val session = withTimeout(10_000) { loadSavedSession() }
                var profile: Profile? =
                    if (session == null) null
                    else withTimeout(10_000) { currentProfile() }
                var profiles = withTimeout(10_000) { currentProfiles() }
                // Compte connecté sans profil local : synchroniser les profils
                // puis relire le cache (en gardant les valeurs précédentes en cas d'échec).
                if (requireAccount && profiles.isEmpty() && authRepository.accessToken != null) {
                    // The result is ignored. A timeout gives null and continues, while any other
                    // error goes to the catch below.
                    withTimeoutOrNull(15_000) { syncSupabasePlaylists() }
                    profiles = runCatching {
                        withTimeout(10_000) { firstProfiles() }
                    }.getOrDefault(profiles)
                    profile = runCatching {
                        withTimeout(10_000) { firstActiveProfile() }
                    }.getOrDefault(profile)
                }
                // first() waits for the first settings emission. If none comes within 10 s, the
                // catch leads to Login.
                val firstLaunchDone = withTimeout(10_000) { firstLaunchPromptDone() }
                if (promptProfileOnFirstLaunch && !firstLaunchDone && profiles.isNotEmpty()) {
                    // The flag is saved before navigating, so the forced selection happens only
                    // once, even if this screen is shown again.
                    settingsRepository.setFirstLaunchPromptDone(true)
                    _destination.value = SplashDestination.ProfileSelection
                    return@launch
                }
                // A failed read counts as no chosen profile.
                val loadedChosenId = runCatching { withTimeout(10_000) { firstActiveProfileId() } }.getOrNull()
                val loadedProfile = profile

                // Types de contenu encore manquants pour le profil choisi.
                val needsSync = loadedChosenId != null && loadedProfile != null && runCatching {
                    playlistRepository.missingTypesForProfile(
                        loadedProfile.id, loadedProfile.showLive, loadedProfile.showVod, loadedProfile.showSeries
                    ).isNotEmpty()
                }.getOrDefault(false)
                // Main requires a chosen id and a loaded profile. Missing content types are
                // fetched below when waitForInitialContent is set; otherwise they lead to
                // ProfileSelection, which imports them.
                val chosen = loadedChosenId != null && loadedProfile != null &&
                    (waitForInitialContent || !needsSync)

                if (chosen && waitForInitialContent) {
                    // chosen implies loadedProfile is non-null. Errors here are swallowed, so
                    // navigation still happens after a failed sync.
                    runCatching { awaitInitialContent(loadedProfile!!) }
                    // Synchro terminée (ou abandonnée) : plus de progression à afficher.
                    _initialSync.value = null
                }

                // No profiles wins over a chosen profile, so an emptied cache always leads to
                // Login.
                _destination.value = when {
                    profiles.isEmpty() -> SplashDestination.Login          // aucun profil
                    chosen             -> SplashDestination.Main           // utilisateur choisi
                    else               -> SplashDestination.ProfileSelection
                }
            } catch (e: Throwable) {
                // Toute erreur imprévue pendant la décision ne doit pas bloquer
                // le splash : on dirige vers l'écran de connexion.
                _destination.value = SplashDestination.Login
            }
        }
    }

    /**
     * Attend la synchro initiale du contenu du profil, seulement s'il manque
     * des types de contenu. Si le contenu est déjà en cache, retour immédiat.
     */
    private suspend fun awaitInitialContent(profile: Profile) {
        val missing = runCatching {
            playlistRepository.missingTypesForProfile(
                profile.id, profile.showLive, profile.showVod, profile.showSeries
            )
        }.getOrDefault(emptyList())
        if (missing.isEmpty()) return
        // Any non-null value marks an import as running for the UI.
        _initialSync.value = ImportProgress("", null)
        // Borné : une synchro sans fin ne doit jamais bloquer l'accès à l'app
        // au-delà de 3 min.
        withTimeoutOrNull(180_000) {
            syncInitialContent(profile)
        }
    }
}
