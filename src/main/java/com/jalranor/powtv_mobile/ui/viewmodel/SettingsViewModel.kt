/*
 * Holds the settings screen's state as StateFlows and turns each user action into a coroutine on
 * viewModelScope that writes through the injected repositories. Simple settings are shared
 * Eagerly, so each holds a value from creation. The playlist list and the managed categories stop
 * their upstream five seconds after the last subscriber leaves. The category list is rebuilt from
 * the raw names plus the hidden, locked and order sets, each looked up by the selected StreamType
 * paired with the active profile. Longer jobs publish an ImportProgress while they run and set it
 * back to null when they finish; these are switching to a playlist that needs an import,
 * refreshing the EPG, clearing the cache and forgetting the session. Some failures are reported in
 * error as short codes instead of being thrown.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.content.Context
import android.os.StatFs
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.download.DownloadRepository
import com.jalranor.powtv_mobile.data.epg.EpgRepository
import com.jalranor.powtv_mobile.data.model.DeviceInfo
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.network.ResolveurDns
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SavedSession
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.data.subtitle.SubtitleRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.data.trakt.pollForToken
import com.jalranor.powtv_mobile.util.AppLanguages
import com.jalranor.powtv_mobile.util.normalizeXtreamBaseUrl
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Réglages des deux applications : lecture, réseau, comptes (OpenSubtitles, Trakt), playlists, cache, enregistrements. */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class SettingsViewModel @Inject constructor(
    internal val repository: PlaylistRepository,
    private val sessionRepository: SessionRepository,
    internal val settingsRepository: SettingsRepository,
    private val epgRepository: EpgRepository,
    playbackRepository: PlaybackRepository,
    downloadRepository: DownloadRepository,
    deviceRepository: DeviceRepository,
    private val subtitleRepository: SubtitleRepository,
    private val traktRepository: TraktRepository,
    private val recordingRepository: RecordingRepository,
    internal val userProfileRepository: UserProfileRepository,
    internal val resolveurDns: ResolveurDns,
    private val activateur: ActivateurDePlaylist,
    @ApplicationContext internal val context: Context,
) : ViewModel() {

    /** Résultat du test de joignabilité du serveur de la playlist active. */
    sealed class TestConnexion {
        data object Inactif : TestConnexion()
        data object EnCours : TestConnexion()
        data class Joignable(val millis: Long) : TestConnexion()
        data class Injoignable(val cause: Cause) : TestConnexion()

        /**
         * Only AUCUNE_SOURCE is produced in this class, by testerConnexion when no server root URL
         * can be built; the other values arrive with the result that testerConnexion assigns from
         * ConnexionTester.
         */
        enum class Cause { AUCUNE_SOURCE, DNS, DELAI, REFUSE, AUTRE }
    }

    /** Une catégorie dans la gestion des catégories (masquée, verrouillée par le code parental). */
    data class CategoryManageUi(val name: String, val isHidden: Boolean, val isLocked: Boolean)

    /** Code à saisir sur la page Trakt pendant la connexion par appareil. */
    data class TraktDevicePrompt(val userCode: String, val verificationUrl: String)

    // ── Session et playlists ────────────────────────────────────────────────

    internal val _session = MutableStateFlow<SavedSession?>(null)
    /**
     * Starts null; selectProfile compares a requested playlist's id with this value so that
     * choosing the playlist already in use does nothing.
     */
    val session: StateFlow<SavedSession?> = _session.asStateFlow()

    /**
     * WhileSubscribed(5_000) keeps the upstream alive for five seconds after the last collector
     * leaves, so a screen recreated within that time does not restart it; the list is empty until
     * the first emission.
     */
    val profiles: StateFlow<List<Profile>> = userProfileRepository.playlistsForActiveProfile()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Non-null while forgetSession, refreshEpg or clearCache runs, and reset to null when each of
     * them finishes.
     */
    private val _progress = MutableStateFlow<ImportProgress?>(null)
    val progress: StateFlow<ImportProgress?> = _progress.asStateFlow()

    /**
     * Besides driving the loading screen of a playlist switch, it blocks other switches:
     * selectProfile returns at once while it is non-null.
     */
    private val _switchProgress = MutableStateFlow<ImportProgress?>(null)
    val switchProgress: StateFlow<ImportProgress?> = _switchProgress.asStateFlow()

    /**
     * Holds short codes set by this class ("no_active_profile", "epg_failed", "clear_cache") and
     * is cleared when refreshEpg or clearCache starts.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * Passed through as it is: the repository already exposes a StateFlow, so no asState wrapping
     * is needed.
     */
    val deviceInfo: StateFlow<DeviceInfo?> = deviceRepository.deviceInfo

    // ── Réglages ────────────────────────────────────────────────────────────

    val pipEnabled: StateFlow<Boolean> = settingsRepository.pipEnabled().asState(true)
    val backgroundAudioEnabled: StateFlow<Boolean> = settingsRepository.backgroundAudioEnabled().asState(false)
    val bufferSizeMode: StateFlow<Int> = settingsRepository.bufferSizeMode().asState(0)
    val decoderMode: StateFlow<Int> = settingsRepository.decoderMode().asState(0)
    val audioSoftwareDecoding: StateFlow<Boolean> = settingsRepository.audioSoftwareDecoding().asState(false)
    /**
     * A stored null becomes "System", the same as the initial value, so the UI never sees null
     * here.
     */
    val dnsServer: StateFlow<String> = settingsRepository.dnsServer().map { it ?: "System" }.asState("System")
    val defaultLaunchPage: StateFlow<String> = settingsRepository.defaultLaunchPage.map { it ?: "home" }.asState("home")
    val appLanguage: StateFlow<String?> = settingsRepository.appLanguage().asState(null)
    val sidebarExpand: StateFlow<Boolean> = settingsRepository.sidebarExpand().asState(false)
    val guideTabEnabled: StateFlow<Boolean> = settingsRepository.guideTabEnabled().asState(false)
    val traktScrobbleEnabled: StateFlow<Boolean> = settingsRepository.traktScrobbleEnabled().asState(false)
    val recordingDirUri: StateFlow<String?> = recordingRepository.recordingDirUri.asState(null)
    /**
     * The initial 1 here differs from decoderMode's 0; resetPlayerSettings writes the same values
     * as these initial ones, so keep the two in step.
     */
    val decoderModeLive: StateFlow<Int> = settingsRepository.decoderModeLive().asState(1)
    val decoderModeMovies: StateFlow<Int> = settingsRepository.decoderModeMovies().asState(1)
    val seekStepSeconds: StateFlow<Int> = settingsRepository.seekStepSeconds().asState(10)
    val subtitleSize: StateFlow<Int> = settingsRepository.subtitleSizeSp().asState(18)
    /**
     * 0xFFFFFFFF.toInt() is -1, the ARGB int for opaque white.
     */
    val subtitleColor: StateFlow<Int> = settingsRepository.subtitleColor().asState(0xFFFFFFFF.toInt())

    /** Code parental du profil actif (null = aucun). */
    val parentalPin: StateFlow<String?> = sessionRepository.activeProfile
        .transformLatest<Profile?, String?> { ParentalPinFlatMap(this@SettingsViewModel)(this, it) }
        .asState(null)

    // Lu dès la création : l'écran principal choisit sa page de départ sur la première valeur.
    private fun <T> Flow<T>.asState(initial: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    // ── Comptes ─────────────────────────────────────────────────────────────

    val openSubtitlesUser: StateFlow<String?> = subtitleRepository.connectedUser().asState(null)
    private val _osConnecting = MutableStateFlow(false)
    val osConnecting: StateFlow<Boolean> = _osConnecting.asStateFlow()
    private val _osError = MutableStateFlow<String?>(null)
    val osError: StateFlow<String?> = _osError.asStateFlow()

    val traktUser: StateFlow<String?> = traktRepository.connectedUser().asState(null)
    private val _traktConnecting = MutableStateFlow(false)
    val traktConnecting: StateFlow<Boolean> = _traktConnecting.asStateFlow()
    private val _traktPrompt = MutableStateFlow<TraktDevicePrompt?>(null)
    val traktPrompt: StateFlow<TraktDevicePrompt?> = _traktPrompt.asStateFlow()
    private val _traktError = MutableStateFlow<String?>(null)
    val traktError: StateFlow<String?> = _traktError.asStateFlow()
    /**
     * The running device-code login, kept so that a second start is refused while it is active and
     * so that cancelTraktConnect can stop it.
     */
    private var traktJob: Job? = null

    // ── Outils ──────────────────────────────────────────────────────────────

    private val _testConnexion = MutableStateFlow<TestConnexion>(TestConnexion.Inactif)
    val testConnexion: StateFlow<TestConnexion> = _testConnexion.asStateFlow()

    private val _cacheInfo = MutableStateFlow<CacheInfo?>(null)
    val cacheInfo: StateFlow<CacheInfo?> = _cacheInfo.asStateFlow()

    private val _epgStatus = MutableStateFlow<EpgRepository.EpgStatus?>(null)
    val epgStatus: StateFlow<EpgRepository.EpgStatus?> = _epgStatus.asStateFlow()

    private val _recordings = MutableStateFlow<List<RecordingRepository.RecordingFile>>(emptyList())
    val recordings: StateFlow<List<RecordingRepository.RecordingFile>> = _recordings.asStateFlow()

    // ── Catégories (masquage, verrou parental, ordre) ───────────────────────

    internal val _rawCategories = MutableStateFlow<List<String>>(emptyList())
    /**
     * LIVE until selectCategoryType is called; every change re-keys the hidden, locked and order
     * lookups at once.
     */
    private val _categoryType = MutableStateFlow(StreamType.LIVE)
    val categoryType: StateFlow<StreamType> = _categoryType.asStateFlow()

    /** The chosen type with the active profile's id, as [key] pairs them. */
    private fun categoryKey(key: (StreamType, Profile?) -> Pair<StreamType, String?>) =
        combine(_categoryType, sessionRepository.activeProfile.filterNotNull()) { type, p -> key(type, p) }

    /**
     * combine emits only once each of the four inputs has produced a value, and categoryKey drops
     * null profiles, so the list stays empty until a profile is active. flatMapLatest stops
     * collecting the old key's flow when the type or profile changes; hidden names come from
     * SettingsHiddenCategoriesCollector, which forwards the repository flow for that key. A null
     * order becomes an empty list before CategoryItemsMapper sees it.
     */
    val categories: StateFlow<List<CategoryManageUi>> = combine(
        _rawCategories,
        categoryKey(HiddenCategoriesKey()::invoke).flatMapLatest { key -> flow<Set<String>> { SettingsHiddenCategoriesCollector(this@SettingsViewModel).collect(this, key) } },
        categoryKey(LockedCategoriesKey()::invoke).flatMapLatest { key -> flow<Set<String>> { LockedCategoriesCollector(this@SettingsViewModel).collect(this, key) } },
        categoryKey(CategoryOrderKey()::invoke).flatMapLatest { key -> flow<List<String>?> { CategoryOrderCollector(this@SettingsViewModel).collect(this, key) } },
    ) { raw, hidden, locked, order -> CategoryItemsMapper()(raw, hidden, locked, order.orEmpty()) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        viewModelScope.launch { sessionRepository.session.collect(SessionCollector(this@SettingsViewModel)) }
        viewModelScope.launch { categoryKey(StreamProfileKey()::invoke).collect(CategoriesCollector(this@SettingsViewModel)) }
        // Cache sizes are measured once at creation; clearCache measures them again after
        // clearing.
        refreshCacheInfo()
        viewModelScope.launch {
            // The active profile is read once here; with none, epgStatus stays null until a later
            // refreshEpg succeeds.
            val id = sessionRepository.activeProfile.first()?.id ?: return@launch
            // A failing status lookup leaves null instead of ending the coroutine with an
            // exception.
            _epgStatus.value = runCatching { epgRepository.status(id) }.getOrNull()
        }
    }

    fun selectCategoryType(type: StreamType) {
        _categoryType.value = type
    }

    fun setCategoryLocked(name: String, locked: Boolean) {
        viewModelScope.launch {
            // Nothing is written when no profile is active.
            val profileId = sessionRepository.activeProfile.first()?.id ?: return@launch
            // The type is read after the profile lookup returns, so a type changed meanwhile is
            // the one that gets updated.
            settingsRepository.setCategoryLocked(_categoryType.value, profileId, name, locked)
        }
    }

    // ── Playlists ───────────────────────────────────────────────────────────

    /** Bascule sur la playlist [p] ; si elle n'est pas prête, l'importe d'abord (écran de chargement). */
    fun selectProfile(p: Profile) {
        // Choosing the playlist already in session, or any playlist while a switch import is
        // running, does nothing.
        if (p.id == _session.value?.id || _switchProgress.value != null) return
        viewModelScope.launch {
            // An exception from the readiness check counts as not ready, so the import is
            // attempted.
            if (!runCatching { activateur.estPrete(p) }.getOrDefault(false)) {
                _switchProgress.value = ImportProgress("", null, ImportStage.PREPARING)
                val activee = runCatching {
                    // Progress updates from activer go straight to _switchProgress; the third
                    // callback is ignored, and any exception counts as a failed activation.
                    activateur.activer(p, { _switchProgress.value = it }, { })
                }.getOrDefault(false)
                // Cleared before the result is checked, so the loading screen closes on failure as
                // well as on success.
                _switchProgress.value = null
                // Échec : la playlist active ne change pas.
                if (!activee) return@launch
            }
            // Only reached when the playlist was already ready or its import succeeded.
            sessionRepository.setActiveProfile(p.id)
        }
    }

    /** Utiliser (ou non) sur le profil actif une playlist d'un autre profil. */
    fun togglePlaylistShare(utiliser: Boolean, p: Profile) {
        viewModelScope.launch { PlaylistShareToggle(this@SettingsViewModel).togglePlaylistShare(utiliser, p) }
    }

    /** Oublie la playlist active : son catalogue local, son cache d'accueil et la session. */
    fun forgetSession() {
        viewModelScope.launch {
            _progress.value = ImportProgress("", null, ImportStage.DELETING)
            // A failing clearAll is ignored; the hero files and the session are still removed.
            runCatching { repository.clearAll() }
            // The file deletion runs on the IO dispatcher, keeping disk work off the main thread.
            withContext(Dispatchers.IO) { HeroFileDeleter(this@SettingsViewModel).deleteHeroFiles() }
            sessionRepository.clear()
            _progress.value = null
        }
    }

    fun refreshEpg() {
        viewModelScope.launch {
            val profile = sessionRepository.activeProfile.first()
            if (profile == null) {
                _error.value = "no_active_profile"
                return@launch
            }
            // A previous error is cleared before the new refresh is shown.
            _error.value = null
            _progress.value = ImportProgress("", null, ImportStage.EPG_UPDATING)
            // An exception from refreshEpg is treated the same as a false result.
            val ok = runCatching { epgRepository.refreshEpg(profile, force = true) }.getOrDefault(false)
            if (ok) {
                _epgStatus.value = runCatching { epgRepository.status(profile.id) }.getOrNull()
                // The done state stays on screen for 1.5 s before progress goes back to null
                // below.
                _progress.value = ImportProgress("", 1f, ImportStage.EPG_UPDATED)
                delay(1_500)
            } else {
                // On failure, progress is cleared at once, with no delay.
                _error.value = "epg_failed"
            }
            _progress.value = null
        }
    }

    // ── Réglages ────────────────────────────────────────────────────────────

    fun setPipEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsRepository.setPipEnabled(enabled) }
    }

    fun setBackgroundAudioEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsRepository.setBackgroundAudioEnabled(enabled) }
    }

    fun setDecoderMode(mode: Int) {
        viewModelScope.launch { settingsRepository.setDecoderMode(mode) }
    }

    fun setBufferSizeMode(mode: Int) {
        viewModelScope.launch { settingsRepository.setBufferSizeMode(mode) }
    }

    fun setDecoderModeLive(mode: Int) {
        viewModelScope.launch { settingsRepository.setDecoderModeLive(mode) }
    }

    fun setDecoderModeMovies(mode: Int) {
        viewModelScope.launch { settingsRepository.setDecoderModeMovies(mode) }
    }

    fun setSeekStepSeconds(seconds: Int) {
        viewModelScope.launch { settingsRepository.setSeekStepSeconds(seconds) }
    }

    fun setSubtitleSize(sp: Int) {
        viewModelScope.launch { settingsRepository.setSubtitleSizeSp(sp) }
    }

    fun setSubtitleColor(color: Int) {
        viewModelScope.launch { settingsRepository.setSubtitleColor(color) }
    }

    fun setDefaultLaunchPage(page: String) {
        viewModelScope.launch { settingsRepository.setDefaultLaunchPage(page) }
    }

    /** Décodeurs, tampon, pas de saut et sous-titres reviennent à leurs valeurs par défaut. */
    fun resetPlayerSettings() {
        viewModelScope.launch {
            // These values equal the initial values of decoderModeLive, decoderModeMovies,
            // bufferSizeMode, seekStepSeconds, subtitleSize and subtitleColor; decoderMode, audio
            // decoding and the other settings are left untouched.
            settingsRepository.setDecoderModeLive(1)
            settingsRepository.setDecoderModeMovies(1)
            settingsRepository.setBufferSizeMode(0)
            settingsRepository.setSeekStepSeconds(10)
            settingsRepository.setSubtitleSizeSp(18)
            settingsRepository.setSubtitleColor(0xFFFFFFFF.toInt())
        }
    }

    fun setAudioSoftwareDecoding(enabled: Boolean) {
        viewModelScope.launch { settingsRepository.setAudioSoftwareDecoding(enabled) }
    }

    fun setDnsServer(server: String) {
        // Surrounding spaces are removed before storing; the text is not checked in any other way.
        viewModelScope.launch { settingsRepository.setDnsServer(server.trim()) }
    }

    fun setSidebarExpand(enabled: Boolean) {
        viewModelScope.launch { settingsRepository.setSidebarExpand(enabled) }
    }

    fun toggleGuideTab(enabled: Boolean) {
        viewModelScope.launch { settingsRepository.setGuideTabEnabled(enabled) }
    }

    /** Enregistre la langue de l'interface et l'applique ("" = langue du système). */
    fun setAppLanguage(tag: String) {
        viewModelScope.launch {
            // Stored first, then applied; an exception from the save means apply is never reached.
            settingsRepository.setAppLanguage(tag)
            AppLanguages.apply(tag)
        }
    }

    /** Langue du système → anglais → turc → langue du système. */
    fun cycleAppLanguage() {
        val cycle = listOf("", "en", "tr")
        // Example: a null language reads as "" at index 0, so the next is "en". "tr" at index 2
        // gives 3 % 3 = 0, back to "". Any tag outside the list has index -1 and also gives "".
        setAppLanguage(cycle[(cycle.indexOf(appLanguage.value.orEmpty()) + 1) % cycle.size])
    }

    fun setTraktScrobbleEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsRepository.setTraktScrobbleEnabled(enabled) }
    }

    // Nom employé par les réglages TV.
    fun setTraktScrobble(enabled: Boolean) = setTraktScrobbleEnabled(enabled)

    // ── OpenSubtitles ───────────────────────────────────────────────────────

    fun connectOpenSubtitles(username: String, password: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            _osConnecting.value = true
            _osError.value = null
            // login returns a Result, so a failure arrives through it here instead of being
            // thrown.
            val result = subtitleRepository.login(username, password)
            _osConnecting.value = false
            // A failure without a message leaves osError null.
            result.onFailure { _osError.value = it.message }
            // onResult is called after both flags are updated, with true only for a successful
            // login.
            onResult(result.isSuccess)
        }
    }

    fun disconnectOpenSubtitles() {
        viewModelScope.launch { subtitleRepository.logout() }
    }

    fun clearOsError() {
        _osError.value = null
    }

    // ── Trakt ───────────────────────────────────────────────────────────────

    /** Connexion Trakt par code d'appareil : affiche le code, puis attend l'autorisation. */
    fun startTraktDeviceAuth() {
        // A second start while the previous login is still running is ignored.
        if (traktJob?.isActive == true) return
        traktJob = viewModelScope.launch {
            _traktError.value = null
            _traktConnecting.value = true
            try {
                // return@launch here still runs the finally block, so the connecting flag is reset
                // even when no code is obtained.
                val code = traktRepository.requestDeviceCode().getOrElse {
                    _traktError.value = it.message
                    return@launch
                }
                // The prompt stays visible while pollForToken waits. A sync is requested only
                // after a token is obtained. After cancelTraktConnect the coroutine is no longer
                // active, so no error text is set.
                _traktPrompt.value = TraktDevicePrompt(code.userCode, code.verificationUrl)
                // Ordre (expiresIn, interval, deviceCode) : la version qui enregistre aussi le
                // nom d'utilisateur Trakt.
                traktRepository.pollForToken(code.expiresIn, code.interval, code.deviceCode)
                    .onSuccess { traktRepository.requestSyncSoon() }
                    .onFailure { if (isActive) _traktError.value = it.message }
            } finally {
                // Runs on success, failure and cancellation alike, hiding the code prompt each
                // time.
                _traktPrompt.value = null
                _traktConnecting.value = false
            }
        }
    }

    // Nom employé par les réglages TV.
    fun startTraktConnect() = startTraktDeviceAuth()

    fun cancelTraktConnect() {
        // Cancelling runs the finally block of startTraktDeviceAuth, which clears the prompt and
        // the connecting flag.
        traktJob?.cancel()
    }

    fun disconnectTrakt() {
        viewModelScope.launch { traktRepository.logout() }
    }

    fun clearTraktError() {
        _traktError.value = null
    }

    // ── Test de connexion ───────────────────────────────────────────────────

    /** Teste la racine du serveur de la playlist active (Xtream, sinon l'hôte de l'URL M3U). */
    fun testerConnexion() {
        viewModelScope.launch {
            val profile = sessionRepository.activeProfile.first()
            val source = when {
                profile == null -> null
                profile.loginType == LoginType.XTREAM && !profile.xtreamBaseUrl.isNullOrBlank() ->
                    normalizeXtreamBaseUrl(profile.xtreamBaseUrl) ?: profile.xtreamBaseUrl
                else -> profile.m3uUrl
            }
            val racine = source?.trim()?.toHttpUrlOrNull()?.resolve("/")?.toString()
            if (racine == null) {
                // No profile, or no parseable URL, is reported as AUCUNE_SOURCE without any
                // network call.
                _testConnexion.value = TestConnexion.Injoignable(TestConnexion.Cause.AUCUNE_SOURCE)
                return@launch
            }
            // EnCours is published before the test moves to the IO dispatcher; the test's result
            // then replaces it.
            _testConnexion.value = TestConnexion.EnCours
            _testConnexion.value = withContext(Dispatchers.IO) { ConnexionTester(this@SettingsViewModel).testerConnexion(racine) }
        }
    }

    // ── Cache ───────────────────────────────────────────────────────────────

    fun clearCache() {
        viewModelScope.launch {
            _error.value = null
            _progress.value = ImportProgress("", null, ImportStage.CLEARING_CACHE)
            // Any exception from CacheCleaner on the IO dispatcher becomes false; only success or
            // failure is kept.
            val ok = withContext(Dispatchers.IO) { runCatching { CacheCleaner(this@SettingsViewModel).clearCache() }.isSuccess }
            if (ok) {
                // Les écrans qui gardent des listes en mémoire les rechargent.
                settingsRepository.signaleCacheVide()
                // The done state stays visible for 1.5 s; on failure, progress is cleared at once
                // instead.
                _progress.value = ImportProgress("", 1f, ImportStage.UPDATE_DONE)
                delay(1_500)
            } else {
                _error.value = "clear_cache"
            }
            _progress.value = null
            // Sizes are measured again whatever the outcome, so cacheInfo shows what remains.
            refreshCacheInfo()
        }
    }

    fun refreshCacheInfo() {
        viewModelScope.launch {
            _cacheInfo.value = withContext(Dispatchers.IO) {
                runCatching {
                    // externalCacheDir is null when external storage is unavailable; listOfNotNull
                    // drops it from the sum.
                    val dirs = listOfNotNull(context.cacheDir, context.codeCacheDir, context.externalCacheDir)
                    // Free and total bytes come from the volume that holds filesDir, not from the
                    // cache directories.
                    val stat = StatFs(context.filesDir.path)
                    // Any exception in the whole measurement leaves cacheInfo null.
                    CacheInfo(dirs.sumOf { it.sizeBytes() }, stat.availableBytes, stat.totalBytes)
                }.getOrNull()
            }
        }
    }

    /**
     * Sums the length of every regular file under the directory, descending into subdirectories;
     * directory entries themselves add nothing.
     */
    private fun File.sizeBytes(): Long = walkTopDown().filter { it.isFile }.sumOf { it.length() }

    // ── Enregistrements ─────────────────────────────────────────────────────

    fun refreshRecordings() {
        viewModelScope.launch {
            // A failing listing shows as an empty list.
            _recordings.value = runCatching { recordingRepository.listRecordings() }.getOrDefault(emptyList())
        }
    }

    fun deleteRecording(rec: RecordingRepository.RecordingFile) {
        viewModelScope.launch {
            // After deletion, the list is reloaded from the repository instead of the item being
            // removed locally.
            recordingRepository.deleteRecording(rec)
            _recordings.value = runCatching { recordingRepository.listRecordings() }.getOrDefault(emptyList())
        }
    }

    fun saveRecordingDir(path: String) {
        // The path is passed to the repository as given, without checks.
        viewModelScope.launch { recordingRepository.setRecordingDirUri(path) }
    }
}
