package com.jalranor.powtv_mobile.ui.screens.main

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class MainViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    traktRepository: TraktRepository,
    private val playlistRepository: PlaylistRepository,
    private val activateur: ActivateurDePlaylist,
) : ViewModel() {
    private val _currentProfile = MutableStateFlow<Profile?>(null)
    val currentProfile: StateFlow<Profile?> = _currentProfile.asStateFlow()

    /** Titres déjà vus selon Trakt (tmdb_id). */
    val traktWatched = traktRepository.watchedTmdbs

    /**
     * Reads false until the repository emits, and the upstream is kept for 5 s after the last
     * subscriber leaves.
     */
    val traktConnected = traktRepository.isConnectedFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * État du contrôle du catalogue du profil actif :
     *  - [Pret] : rien en cours ;
     *  - [Chargement] : chargement du catalogue en cours ;
     *  - [Echec] : le catalogue est resté vide après le chargement.
     */
    sealed interface EtatCatalogue {
        data object Pret : EtatCatalogue
        data class Chargement(val progress: ImportProgress?) : EtatCatalogue
        data class Echec(val nomPlaylist: String) : EtatCatalogue
    }

    private val _etatCatalogue = MutableStateFlow<EtatCatalogue>(EtatCatalogue.Pret)
    val etatCatalogue: StateFlow<EtatCatalogue> = _etatCatalogue.asStateFlow()

    /** Relance le contrôle du catalogue. */
    private val relance = MutableStateFlow(0)

    // Profils pour lesquels l'utilisateur a choisi de continuer sans catalogue
    // (ne pas re-tenter à l'infini).
    private val ecartees = mutableSetOf<String>()

    init {
        viewModelScope.launch {
            // Unlike the check below, this copy follows every emission, including changes to the
            // same profile.
            sessionRepository.activeProfile.collect { _currentProfile.value = it }
        }
        viewModelScope.launch {
            // Only an id change restarts the check, so edits to the same profile do not. Combining
            // with relance reruns it on each retry, because the counter always moves to a new
            // value. collectLatest cancels a running check, including its delays and activation,
            // when the next one starts.
            sessionRepository.activeProfile
                .distinctUntilChangedBy { it?.id }
                .combine(relance) { profile, _ -> profile }
                .collectLatest { profile -> surveiller(profile) }
        }
    }

    private suspend fun surveiller(profile: Profile?) {
        // Reset first so the previous profile's loading or failure state never carries over.
        _etatCatalogue.value = EtatCatalogue.Pret
        if (profile == null) return
        if (profile.id in ecartees) return

        // A failed read gives null, which never matches a profile id, so the check stops.
        val activeId = runCatching { sessionRepository.activeProfileId.first() }.getOrNull()
        if (activeId != profile.id) {
            // Le profil demandé n'est plus actif (changement rapide) : pas d'activation.
            return
        }

        // Rien à faire si la playlist active contient déjà un catalogue.
        if (!activateur.catalogueVide(profile)) return

        Log.i("GardeCatalogue", "Playlist active vide : chargement de ${profile.name}")
        _etatCatalogue.value = EtatCatalogue.Chargement(
            ImportProgress("", null, ImportStage.PREPARING)
        )
        // Court délai avant de revérifier la liste.
        delay(800)

        // Chargée entre-temps : rien à faire.
        if (!activateur.catalogueVide(profile)) {
            _etatCatalogue.value = EtatCatalogue.Pret
            return
        }
        // Un import est déjà en cours : attendre sa fin (60 s au plus) puis revérifier,
        // au lieu d'en lancer un second.
        if (playlistRepository.isImporting.value) {
            // On timeout this yields null and the check simply goes on to the recheck below.
            withTimeoutOrNull(60_000) {
                playlistRepository.isImporting.first { !it }
            }
        }
        if (!activateur.catalogueVide(profile)) {
            delay(500); _etatCatalogue.value = EtatCatalogue.Pret; return
        }

        try {
            // Active la playlist du profil et lance le chargement.
            activateur.activer(
                profile,
                progres = { p -> if (p != null) _etatCatalogue.value = EtatCatalogue.Chargement(p) },
                nom = { _ -> /* l'état suit la progression ; la vérification ci-dessous conclut */ },
            )
        } catch (_: Throwable) {
            // Une erreur n'interrompt pas le contrôle : la vérification finale décide de l'état.
        }

        // Vérification finale : la liste est-elle peuplée ? Si non → échec.
        if (activateur.catalogueVide(profile)) {
            // Stays in failure until a retry or a profile change, since nothing here retries on
            // its own.
            _etatCatalogue.value = EtatCatalogue.Echec(profile.name)
        } else {
            delay(500); _etatCatalogue.value = EtatCatalogue.Pret
        }
    }

    /** Continuer sans catalogue : ne plus relancer le chargement pour le profil actif. */
    fun continuerSansCatalogue() {
        viewModelScope.launch {
            // Only ids are recorded, and only in memory, so the set lasts as long as this
            // ViewModel.
            sessionRepository.activeProfile.first()?.id?.let { ecartees.add(it) }
            _etatCatalogue.value = EtatCatalogue.Pret
        }
    }

    /** Relance le chargement du catalogue. */
    fun reessayerCatalogue() { relance.value++ }
}
