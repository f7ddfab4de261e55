package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Sélecteur de playlist actives de l'Home : liste les playlists ACTIVES du profil
 * actif ([UserProfileRepository.playlistsForActiveProfile]), expose la playlist
 * courante ([SessionRepository.getActiveProfile]) et bascule ([switchTo]),
 * avec progression surfacée pour l'indicateur de synchro.
 */
@HiltViewModel
class PlaylistSwitchViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val userProfileRepository: UserProfileRepository,
    private val activateur: ActivateurDePlaylist,
) : ViewModel() {

    /** Playlists actives du profil actif. */
    val playlists: StateFlow<List<Profile>> = userProfileRepository.playlistsForActiveProfile(true)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Id de la playlist actuellement active. [null] tant qu'aucun profil n'est actif. */
    val activePlaylistId: StateFlow<String?> = ProfileIdFlow(sessionRepository.activeProfile)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    // --- Progression de synchro surfacée pour l'indicateur UI ---

    private val _syncProgress = MutableStateFlow<ImportProgress?>(null)
    /** Progression de la synchro de la playlist visée ; [null] hors synchro. */
    val syncProgress: StateFlow<ImportProgress?> = _syncProgress.asStateFlow()

    private val _syncingName = MutableStateFlow<String?>(null)
    /** Nom de la playlist en cours de synchro (affichage). [null] hors synchro. */
    val syncingName: StateFlow<String?> = _syncingName.asStateFlow()

    /**
     * Vrai pendant toute la période où l'Home doit rester voilée de l'overlay
     * « Chargement de [nom] » : depuis le début du blocage sur l'import/synchro jusqu'à
     * APRÈS que la nouvelle playlist ait commis (donc après [SessionRepository.setActiveProfile]).
     */
    private val _basculeEnCours = MutableStateFlow(false)
    val basculeEnCours: StateFlow<Boolean> = _basculeEnCours.asStateFlow()

    // Suit la bascule en cours pour ne pas en lancer une seconde en parallèle (changements
    // de playlist rapides / double-tap). Une bascule est « en cours » tant que son Job est actif.
    private var basculeJob: Job? = null

    /**
     * Bascule vers [playlist]. Idempotent si déjà active.
     *
     * Le changement d'active-profile n'est émis qu'une fois l'activation réussie
     * ([ActivateurDePlaylist.activer]). En cas d'échec, aucun changement d'active-profile.
     */
    fun switchTo(playlist: Profile) {
        if (playlist.id == activePlaylistId.value) return
        // A second request while one is running is dropped, not queued; once the job finishes, a
        // new tap works again.
        if (basculeJob?.isActive == true) return
        // The job is assigned as soon as launch returns, so a tap arriving before it runs already
        // sees it active.
        basculeJob = viewModelScope.launch {
            // Fast-path : synchro déjà faite → basculer sans aucun overlay, et SANS état
            // transitoire de progression.
            val prete = runCatching { activateur.estPrete(playlist) }.getOrDefault(false)
            // The fast path never touches the overlay flows, so a ready playlist switches with no
            // overlay or progress flash.
            if (prete) {
                sessionRepository.setActiveProfile(playlist.id)
                return@launch
            }
            _basculeEnCours.value = true
            _syncingName.value = playlist.name
            // Phase PREPARING affichée dès l'ouverture de l'overlay.
            _syncProgress.value = ImportProgress("", null, ImportStage.PREPARING)
            try {
                // Any exception from activation counts as failure, so nothing is committed and the
                // overlay still closes.
                val activee = runCatching {
                    activateur.activer(playlist, { p -> _syncProgress.value = p }, { n -> _syncingName.value = n })
                }.getOrDefault(false)
                if (activee) {
                    // Activation réussie : on bascule l'active-profile ICI (et seulement ici).
                    sessionRepository.setActiveProfile(playlist.id)
                    // On garde l'overlay voilé une petite marge après le commit, avant le reveal.
                    delay(700)
                }
                // Échec : rien commité — l'active-profile reste inchangé.
            } finally {
                // Runs on success, failure and cancellation alike, so the overlay and progress
                // never stay stuck after the job ends.
                _syncProgress.value = null
                _syncingName.value = null
                _basculeEnCours.value = false
            }
        }
    }
}
