/*
 * Drives the login screen: it checks and normalises Xtream and M3U input, reuses an existing
 * profile when the same source is entered again, and runs the repository import while turning its
 * progress steps into Loading states. After an import it stores the profile, preloads home data
 * and emits Success. It also keeps the account's remote playlists in remotePlaylists, refreshing
 * them after email login, logout, add and delete, and copies the saved session into savedSession.
 * All work runs in viewModelScope, and loginState is the flow the UI reads for Idle, Loading,
 * Error or Success; currentProfileIdForHome is set by each import before prepareHome reads it.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.auth.AuthRepository
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.model.AuthUser
import com.jalranor.powtv_mobile.data.model.DeviceInfo
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.LicenseCheckResponse
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SavedSession
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import com.jalranor.powtv_mobile.util.buildXtreamXmltvUrl
import com.jalranor.powtv_mobile.util.normalizeXtreamBaseUrl
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val repository: PlaylistRepository,
    private val sessionRepository: SessionRepository,
    private val supabasePlaylistRepository: SupabasePlaylistRepository,
    private val deviceRepository: DeviceRepository,
    private val authRepository: AuthRepository,
    private val tmdbRepository: TmdbRepository,
    private val userProfileRepository: UserProfileRepository,
) : ViewModel() {

    val deviceInfo: StateFlow<DeviceInfo?> = deviceRepository.deviceInfo
    val currentUser: StateFlow<AuthUser?> = authRepository.currentUser
    val licence: StateFlow<LicenseCheckResponse?> = deviceRepository.licence
    /**
     * Read once when the view model is built and never refreshed afterwards.
     */
    val rawMacAddress = deviceRepository.getMacAddress()

    /**
     * Each public action first sets a Loading value and then ends in Idle, Error or Success;
     * import callbacks go through update so they cannot overwrite a Success already set.
     */
    private val _loginState = MutableStateFlow<LoginState>(LoginState.Idle)
    val loginState = _loginState.asStateFlow()

    /**
     * Holds the deduplicated playlists. It is emptied when there is no device key or the fetch
     * throws, but left as it was when getPlaylists returns null.
     */
    private val _remotePlaylists = MutableStateFlow<List<SupabasePlaylist>>(emptyList())
    val remotePlaylists = _remotePlaylists.asStateFlow()

    private val _savedSession = MutableStateFlow<SavedSession?>(null)
    val savedSession = _savedSession.asStateFlow()

    val backgroundPosters: List<String> = listOf(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
    )

    /**
     * Playlists are fetched as soon as the view model exists, and savedSession follows the
     * repository session for the whole life of the view model.
     */
    init {
        fetchRemotePlaylists()
        viewModelScope.launch {
            // collect does not return while the flow is active, so this coroutine runs until
            // viewModelScope is cancelled.
            sessionRepository.session.collect { _savedSession.value = it }
        }
    }

    /**
     * Compare les playlists connues localement a celles du serveur et ne
     * resynchronise que si l'ensemble des playlists a change.
     */
    fun rafraichitPlaylistsSiChange() {
        viewModelScope.launch {
            // Without a device key nothing changes here, whereas fetchRemotePlaylists empties the
            // list in that case.
            if (deviceRepository.getDeviceKey() == null) return@launch
            val remote = supabasePlaylistRepository.getPlaylists() ?: return@launch
            val dedup = remote.distinctBy { it.url + "_" + it.username }
            val localIds = _remotePlaylists.value.map { it.id }.toSet()
            val remoteIds = dedup.map { it.id }.toSet()
            // Only the sets of ids are compared, so a reordering, or a playlist changed in place
            // under the same id, does not trigger a resync.
            if (localIds == remoteIds) return@launch // rien a changer
            Log.i("LoginViewModel", "Playlists du compte modifiees (${localIds.size} -> ${remoteIds.size}), synchronisation")
            _remotePlaylists.value = dedup
            // The sync gets the list before deduplication, as in fetchRemotePlaylists; a failure
            // is swallowed and remotePlaylists keeps the new value.
            runCatching { supabasePlaylistRepository.syncPlaylists(remote) }
        }
    }

    fun fetchRemotePlaylists(onDone: (() -> Unit)? = null) {
        viewModelScope.launch {
            try {
                // onDone is called on every exit, including the catch block, so a caller can count
                // on it running once.
                if (deviceRepository.getDeviceKey() == null) {
                    _remotePlaylists.value = emptyList()
                    onDone?.invoke()
                    return@launch
                }
                val remote = supabasePlaylistRepository.getPlaylists()
                // A null answer leaves the current list untouched, unlike an exception, which
                // empties it.
                if (remote == null) {
                    onDone?.invoke()
                    return@launch
                }
                val dedup = remote.distinctBy { it.url + "_" + it.username }
                _remotePlaylists.value = dedup
                // Synchronisation locale des playlists du compte
                supabasePlaylistRepository.syncPlaylists(remote)
                // A successful fetch clears a stale Error, but leaves Loading or Success as they
                // are.
                if (_loginState.value is LoginState.Error) {
                    _loginState.value = LoginState.Idle
                }
                onDone?.invoke()
            } catch (e: Exception) {
                _remotePlaylists.value = emptyList()
                onDone?.invoke()
            }
        }
    }

    fun loginWithEmail(email: String, pass: String) {
        viewModelScope.launch {
            _loginState.value = LoginState.Loading("Connexion à POWTV...")
            val result = authRepository.loginWithEmail(email, pass)
            if (result.isSuccess) {
                // La connexion au compte ne suffit pas : si le rattachement
                // de l'appareil a echoue, on previent l'utilisateur.
                val rattachement = authRepository.dernierRattachement.value
                if (rattachement != null &&
                    rattachement !is AuthRepository.ResultatLiaison.Succes
                ) {
                    val detail = when (rattachement) {
                        is AuthRepository.ResultatLiaison.Echec ->
                            rattachement.message
                        AuthRepository.ResultatLiaison.RefuseParProprietaire ->
                            "appareil retiré du compte depuis le site"
                        else -> "Erreur inconnue"
                    }
                    _loginState.value = LoginState.Error("Erreur liaison: $detail")
                } else {
                    // Charge les playlists associées au compte.
                    fetchRemotePlaylists()
                    _loginState.value = LoginState.Idle
                }
            } else {
                // Every failure of loginWithEmail, whatever its cause, is shown as wrong
                // credentials.
                _loginState.value = LoginState.Error("Identifiants incorrects")
            }
        }
    }

    fun logoutEmail() {
        // logout runs synchronously first; the profile sync and the playlist refresh are then
        // started as separate coroutines, so they run in no fixed order.
        authRepository.logout()
        // Synchronise les profils avec le serveur apres la deconnexion.
        viewModelScope.launch { runCatching { userProfileRepository.syncWithRemote() } }
        fetchRemotePlaylists()
    }

    fun addRemotePlaylist(name: String, type: String, url: String, username: String?, password: String?) {
        viewModelScope.launch {
            // Écran de chargement dès le début de l'ajout.
            _loginState.value = LoginState.Loading(
                "Ajout de la playlist…",
                importProgress = ImportProgress("Ajout de la playlist…"),
            )
            // Loading is set before the checks, so invalid input shows Loading briefly and then
            // Error.
            if (name.isBlank() || url.isBlank()) {
                _loginState.value = LoginState.Error("Nom et URL requis")
                return@launch
            }
            // Only the "xtream" type requires credentials; other types pass username and password
            // on as given, possibly null.
            if (type == "xtream" && (username.isNullOrBlank() || password.isNullOrBlank())) {
                _loginState.value = LoginState.Error("Utilisateur et mot de passe requis pour Xtream")
                return@launch
            }

            // Normalisation de l'URL Xtream avant envoi à Supabase.
            val cleanUrl = if (type == "xtream") {
                // When normalisation returns null, only trailing whitespace is removed from the
                // input.
                normalizeXtreamBaseUrl(url) ?: url.trimEnd()
            } else {
                url
            }

            val added = supabasePlaylistRepository.addPlaylist(name, type, cleanUrl, username, password)
            if (added != null) {
                fetchRemotePlaylists()
                _loginState.value = LoginState.Idle
            } else {
                _loginState.value = LoginState.Error("Erreur lors de l'ajout de la playlist")
            }
        }
    }

    fun deleteRemotePlaylist(id: String) {
        viewModelScope.launch {
            _loginState.value = LoginState.Loading("Suppression...")
            // Local cleanup happens only after the server confirms the delete; on failure the
            // linked profiles are kept.
            val success = supabasePlaylistRepository.deletePlaylist(id)
            if (success) {
                // Suppression de tous les profils locaux liés à cette playlist
                val profiles = sessionRepository.profiles.first()
                // Each profile tied to the playlist through remotePlaylistId is removed from the
                // session and its stored data cleared, one after another.
                profiles.filter { it.remotePlaylistId == id }.forEach { 
                    sessionRepository.deleteProfile(it.id)
                    repository.clearProfileData(it.id)
                }
                fetchRemotePlaylists()
                _loginState.value = LoginState.Idle
            } else {
                _loginState.value = LoginState.Error("Erreur lors de la suppression")
            }
        }
    }

    fun loginXtream(url: String, username: String, pass: String, profileName: String, profileColor: Int, remotePlaylistId: String? = null) {
        viewModelScope.launch {
            _loginState.value = LoginState.Loading("Connexion…", progress = 0.01f, importProgress = ImportProgress("Connexion…", progress = 0.01f, stage = ImportStage.CONNECTING))

            // Normalisation de l'URL Xtream pour retrouver un profil
            // existant quel que soit le format saisi.
            val normalizedBaseUrl = normalizeXtreamBaseUrl(url) ?: url.trimEnd()

            // Recherche un profil existant qui pointe vers la MEME
            // (baseUrl, username), quelle que soit l'URL brute saisie.
            // On compare sur la version normalisee cote profil ET cote saisie.
            val existingProfile = sessionRepository.profiles.first().find { p ->
                if (p.loginType != LoginType.XTREAM) return@find false
                // The stored URL is normalised again so a profile saved in another format still
                // matches; a null base URL is normalised as "" and then falls back to null.
                val pNormalized = normalizeXtreamBaseUrl(p.xtreamBaseUrl ?: "")
                    ?: p.xtreamBaseUrl?.trimEnd()
                // The username must match exactly, with no trimming or case folding.
                pNormalized == normalizedBaseUrl && p.xtreamUsername == username
            }
            
            // Reusing the id makes a second import of the same account load into the existing
            // profile instead of a new one.
            val profileId = existingProfile?.id ?: UUID.randomUUID().toString()
            // Set before the import because prepareHome reads it afterwards; a second import
            // started meanwhile would replace it.
            currentProfileIdForHome = profileId
            // The callback maps each import step to a Loading state carrying that step's message
            // and progress.
            repository.loginXtream(url, username, pass, profileId) { step ->
                // The background import reports after the login ended: its steps never replace Success.
                _loginState.update { if (it is LoginState.Success) it else LoginState.Loading(step.message, progress = step.progress, importProgress = step) }
            }.onSuccess {
                // The profile keeps the normalised base URL, not the raw input, which is what the
                // lookup above compares against.
                val newProfile = Profile(
                    id = profileId,
                    name = profileName,
                    color = profileColor,
                    loginType = LoginType.XTREAM,
                    remotePlaylistId = remotePlaylistId,
                    createdAt = System.currentTimeMillis(),
                    xtreamBaseUrl = normalizedBaseUrl,
                    xtreamUsername = username,
                    xtreamPassword = pass,
                    epgUrl = buildXmltvUrl(normalizedBaseUrl, username, pass)
                )
                sessionRepository.addProfile(newProfile, makeActive = true)
                // prepareHome runs before Success, so the import screen stays up until the preload
                // ends or its 90 second limit passes.
                prepareHome()
                _loginState.value = LoginState.Success
            }.onFailure {
                // A failure without a message is shown as "Unknown error".
                _loginState.value = LoginState.Error(it.message ?: "Unknown error")
            }
        }
    }

    /** profileId du profil en cours d'initialisation (avant que le profil
     * soit ajoute au SessionRepository). */
    private var currentProfileIdForHome: String = ""

    /**
     * Precharge les donnees TMDB de l'accueil et la premiere page des
     * categories avant de quitter l'ecran d'importation. Duree bornee
     * pour ne jamais bloquer l'acces.
     */
    private suspend fun prepareHome() {
        // Progress is set to 0.97 with the PREPARING_HOME stage, so the bar sits near its end
        // while the home data loads.
        _loginState.value = LoginState.Loading(
            message = "",
            progress = 0.97f,
            importProgress = ImportProgress("", progress = 0.97f, stage = ImportStage.PREPARING_HOME),
        )
        // After 90 000 ms everything still running is cancelled; the null result is ignored, so
        // the login goes on either way.
        withTimeoutOrNull(90_000) {
            runCatching {
                // coroutineScope runs the four TMDB requests at the same time; if one throws, the
                // others are cancelled and runCatching drops the error, so the category preload
                // still runs.
                coroutineScope {
                    listOf(
                        async { tmdbRepository.getTrendingMovies() },
                        async { tmdbRepository.getPopularMovies() },
                        async { tmdbRepository.getTrendingTv() },
                        async { tmdbRepository.getPopularTv() },
                    ).forEach { it.await() }
                }
            }
            // Precharge la premiere page des categories du profil en cours.
            runCatching { repository.preloadCategoriesAndFirstPage(currentProfileIdForHome) }
        }
    }

    fun loadM3U(url: String, profileName: String, profileColor: Int, remotePlaylistId: String? = null) {
        viewModelScope.launch {
            // Détection locale : si l'URL contient les paramètres Xtream, 
            // on redirige vers le flux Xtream.
            val xtreamParams = tryConvertToXtream(url)
            if (xtreamParams != null) {
                val (baseUrl, user, pass) = xtreamParams
                // loginXtream starts its own coroutine, so this one just returns.
                loginXtream(baseUrl, user, pass, profileName, profileColor, remotePlaylistId)
                return@launch
            }

            _loginState.value = LoginState.Loading("Téléchargement de la playlist…", progress = 0.01f, importProgress = ImportProgress("Téléchargement de la playlist…", progress = 0.01f, stage = ImportStage.DOWNLOADING))

            // Réutilise le profil existant si l'utilisateur ajoute la même
            // URL M3U. Match par URL exacte trimée.
            val existingProfile = sessionRepository.profiles.first().find { p ->
                if (p.loginType != LoginType.M3U) return@find false
                // Matching is on the raw URL with only trailing whitespace removed, and the
                // profile stores the URL exactly as entered.
                p.m3uUrl?.trimEnd() == url.trimEnd()
            }
            val profileId = existingProfile?.id ?: UUID.randomUUID().toString()
            currentProfileIdForHome = profileId

            // Same step handling as the Xtream import: steps become Loading states unless Success
            // is already set.
            repository.loadM3U(url, profileId) { step ->
                // The background import reports after the login ended: its steps never replace Success.
                _loginState.update { if (it is LoginState.Success) it else LoginState.Loading(step.message, progress = step.progress, importProgress = step) }
            }.onSuccess {
                val newProfile = Profile(
                    id = profileId,
                    name = profileName,
                    color = profileColor,
                    loginType = LoginType.M3U,
                    remotePlaylistId = remotePlaylistId,
                    createdAt = System.currentTimeMillis(),
                    m3uUrl = url
                )
                sessionRepository.addProfile(newProfile, makeActive = true)
                prepareHome()
                _loginState.value = LoginState.Success
            }.onFailure {
                _loginState.value = LoginState.Error(it.message ?: "Unknown error")
            }
        }
    }

    /**
     * Returns the scheme, host and optional port as the base, together with the credentials. Uri
     * reports -1 when no port is given, so none is added then. It returns null when either
     * parameter is missing or blank, or when parsing throws.
     */
    private fun tryConvertToXtream(url: String): Triple<String, String, String>? {
        try {
            val uri = Uri.parse(url)
            val user = uri.getQueryParameter("username")
            val pass = uri.getQueryParameter("password")
            if (!user.isNullOrBlank() && !pass.isNullOrBlank()) {
                // username ET password presents : on construit la base
                // en retirant le chemin et les parametres.
                val port = if (uri.port != -1) ":${uri.port}" else ""
                val base = "${uri.scheme}://${uri.host}$port"
                return Triple(base, user, pass)
            }
        } catch (e: Exception) { /* ignore */ }
        return null
    }

    // Conversion Xtream → URL XMLTV via la fonction commune, avec un
    // repli si elle ne renvoie rien.
    private fun buildXmltvUrl(baseUrl: String, user: String, pass: String): String {
        return buildXtreamXmltvUrl(baseUrl, user, pass)
            ?: (baseUrl.trimEnd() + "" + user + "&password=" + pass)
    }
}
