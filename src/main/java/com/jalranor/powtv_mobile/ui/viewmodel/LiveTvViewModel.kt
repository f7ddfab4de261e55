package com.jalranor.powtv_mobile.ui.viewmodel

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.epg.EpgRepository
import com.jalranor.powtv_mobile.data.epg.EpgSyncWorker
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.recording.ActiveRecording
import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.data.recording.ScheduledRecording
import com.jalranor.powtv_mobile.data.reminder.ProgramReminder
import com.jalranor.powtv_mobile.data.reminder.ReminderRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class LiveTvViewModel @Inject constructor(
    internal val repository: PlaylistRepository,
    private val settingsRepository: SettingsRepository,
    internal val epgRepository: EpgRepository,
    internal val sessionRepository: SessionRepository,
    private val playbackRepository: PlaybackRepository,
    private val recordingRepository: RecordingRepository,
    private val reminderRepository: ReminderRepository,
    private val app: android.app.Application
) : ViewModel() {

    internal var deferredEpgJob: Job? = null
    private var epgWindowJob: Job? = null
    internal var hiddenJob: Job? = null

    // Pagination à la demande : activée par enableLazyPaging, alimentée par loadMoreChannels.
    internal var lazyPaging = false

    /** Plus de page à charger pour la catégorie courante. */
    internal var pageEndReached = false
    internal var pageOffset = 0

    internal var pageJob: kotlinx.coroutines.Job? = null

    val activeRecording: StateFlow<ActiveRecording?> = recordingRepository.active
    val scheduledRecordings = recordingRepository.schedules
    val reminders = reminderRepository.reminders

    suspend fun toggleReminder(channel: PlaylistItem, program: EpgProgram): Boolean =
        reminderRepository.toggle(
            ProgramReminder(
                channelName = channel.name,
                streamUrl = channel.streamUrl,
                programTitle = program.title,
                startMs = program.start
            )
        )

    fun startRecording(channel: PlaylistItem) {
        recordingRepository.startNow(channel.name, channel.streamUrl)
    }

    fun stopRecording() = recordingRepository.stop()

    /** Planifie l'enregistrement automatique d'un programme EPG. */
    fun scheduleRecording(channel: PlaylistItem, program: EpgProgram) {
        android.util.Log.i(
            "DVR",
            "scheduleRecording: ${channel.name} / ${program.title} @${program.start}"
        )
        // Unlike toggleScheduleRecording, this adds the schedule with no overlap check.
        viewModelScope.launch {
            recordingRepository.schedule(
                ScheduledRecording(
                    channelName = channel.name,
                    streamUrl = channel.streamUrl,
                    programTitle = program.title,
                    startMs = program.start,
                    endMs = program.stop
                )
            )
        }
    }

    /**
     * Bascule la planification d'un programme : un premier appel programme, un second annule.
     * [onResult] reçoit le résultat. Refuse la programmation si elle chevauche un autre
     * créneau déjà planifié.
     */
    fun toggleScheduleRecording(
        channel: PlaylistItem,
        program: EpgProgram,
        onResult: (ScheduleToggleResult) -> Unit
    ) {
        viewModelScope.launch {
            // A schedule matching this stream URL and start time is cancelled, so a second toggle
            // undoes the first.
            val existing = recordingRepository.findSchedule(channel.streamUrl, program.start)
            if (existing != null) {
                recordingRepository.cancelSchedule(existing.id)
                onResult(ScheduleToggleResult.Cancelled)
                return@launch
            }
            // The overlap check applies only when adding a schedule, never to cancelling one.
            val conflict = recordingRepository.findOverlapping(program.start, program.stop)
            if (conflict != null) {
                // Falls back to the channel name when the conflicting schedule has no program
                // title.
                onResult(ScheduleToggleResult.Conflict(conflict.programTitle ?: conflict.channelName))
                return@launch
            }
            recordingRepository.schedule(
                ScheduledRecording(
                    channelName = channel.name,
                    streamUrl = channel.streamUrl,
                    programTitle = program.title,
                    startMs = program.start,
                    endMs = program.stop
                )
            )
            onResult(ScheduleToggleResult.Scheduled)
        }
    }

    sealed interface ScheduleToggleResult {
        data object Scheduled : ScheduleToggleResult
        data object Cancelled : ScheduleToggleResult
        data class Conflict(val conflictTitle: String) : ScheduleToggleResult
    }

    fun cancelAllScheduledRecordings() {
        viewModelScope.launch { recordingRepository.cancelAllSchedules() }
    }

    /** Annule une planification de la liste des programmes planifiés. */
    fun cancelScheduledRecording(id: String) {
        viewModelScope.launch { recordingRepository.cancelSchedule(id) }
    }

    fun refreshEpg(force: Boolean = false) {
        // A blank profile id is passed to the worker as null.
        EpgSyncWorker.enqueue(app, currentProfileId.ifBlank { null }, force = force, initialDelaySeconds = 0L)
    }
    val activeProfile: StateFlow<com.jalranor.powtv_mobile.data.model.Profile?> = sessionRepository.activeProfile
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val availableProfiles: StateFlow<List<com.jalranor.powtv_mobile.data.model.Profile>> = sessionRepository.profiles
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun switchProfile(profileId: String) {
        viewModelScope.launch { sessionRepository.setActiveProfile(profileId) }
    }

    internal val strRecentlyWatched = "Récemment regardé"
    internal val strFavorites = "Favoris"
    internal val strPersonalList = "Liste Personnel"
    internal val strAll = "All"

    // Détection TV une fois pour toutes (feature leanback).
    private val isTv: Boolean = app.packageManager.hasSystemFeature("android.software.leanback")

    /** Catégories spéciales techniques, affichées comme les autres dans la sidebar. */
    internal fun getSpecialCats(): List<String> =
        listOf(strRecentlyWatched, strFavorites, strPersonalList, strAll)

    // Sur TV la liste part vide ; sur mobile elle part des catégories spéciales.
    // Les catégories de la playlist s'y ajoutent ensuite (cache disque ou base).
    internal val _categories = MutableStateFlow(if (isTv) emptyList<String>() else getSpecialCats())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()

    internal val _selectedCategory = MutableStateFlow("All")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    internal val _channels = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val channels: StateFlow<List<PlaylistItem>> = _channels.asStateFlow()

    val favoriteChannels: StateFlow<List<PlaylistItem>> = LiveOnlyFlow(repository.getFavorites())
        .map { list ->
            list.map {
                // Every live favorite is put in the Favoris category with isFavorite = true,
                // whatever was stored.
                it.copy(
                    streamType = StreamType.LIVE,
                    groupTitle = strFavorites,
                    isFavorite = true,
                    isPersonalList = false
                )
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val personalListChannels: StateFlow<List<PlaylistItem>> = repository.getPersonalList()
        .map { list ->
            list.map {
                // Personal-list items keep their stored favorite flag but are forced to the
                // personal-list category.
                it.copy(
                    streamType = StreamType.LIVE,
                    groupTitle = strPersonalList,
                    isPersonalList = true
                )
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    internal val _recentChannels = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val recentChannels: StateFlow<List<PlaylistItem>> = _recentChannels.asStateFlow()

    internal val _hiddenCategories = MutableStateFlow<Set<String>>(emptySet())
    // Profil actif courant (suivi par observeActiveProfile) ; vide tant qu'aucun profil n'est résolu.
    internal var currentProfileId: String = ""
    /**
     * Rows per page. A shorter page marks the end of a category.
     */
    internal val livePageSize = 300
    // Listes de chaînes déjà chargées, par clé "profil|catégorie".
    internal val channelCache = ConcurrentHashMap<String, List<PlaylistItem>>()
    internal var warmUpJob: Job? = null
    private var prefetchJob: Job? = null
    // Catégorie amorcée depuis le cache disque : restartChannelLoad garde alors la liste
    // affichée jusqu'au premier vrai chargement.
    internal var seededCategory: String? = null

    // EPG : états et fenêtre de programmes.
    internal val _showEpg = MutableStateFlow(true)
    val showEpg: StateFlow<Boolean> = _showEpg.asStateFlow()

    internal val _epgWindow = MutableStateFlow<Map<String, List<EpgProgram>>>(emptyMap())
    val epgData: StateFlow<Map<String, List<EpgProgram>>> = _epgWindow.asStateFlow()

    val epgLoading: StateFlow<Boolean> = epgRepository.loading

    /**
     * Programmes résolus par localId pour les chaînes de la fenêtre EPG ; lu en priorité par
     * getProgramsForChannel.
     */
    @Volatile internal var resolvedByLocalId: Map<Int, List<EpgProgram>> = emptyMap()

    // Nom de chaîne normalisé → id de chaîne EPG.
    internal val _aliasMap = MutableStateFlow<Map<String, String>>(emptyMap())

    // Tick à chaque minute : recalcule la fenêtre EPG (« maintenant / suivant »).
    private val epgTicker: Flow<Long> = flow {
        while (true) {
            val now = System.currentTimeMillis()
            emit(now)
            // Sleeps until just past the next whole minute, so ticks line up with program
            // boundaries. For example, now % 60000 = 45300 gives 14700 + 200 = 14900 ms, so the
            // next tick lands 200 ms into the next minute. The 200 ms margin makes that tick read
            // a time already past the boundary.
            delay((60_000L - (now % 60_000L)) + 200L)
        }
    }

    private val _uiState = MutableStateFlow(LiveUiState())
    val uiState: StateFlow<LiveUiState> = _uiState.asStateFlow()

    fun setOverlayMode(mode: LiveOverlayMode) {
        _uiState.value = _uiState.value.copy(overlayMode = mode)
    }

    fun setShowGuide(show: Boolean) {
        _uiState.value = _uiState.value.copy(showGuide = show)
    }

    fun setPlayingChannel(channel: PlaylistItem?, urlOverride: String? = null) {
        _uiState.value = _uiState.value.copy(playingChannel = channel, playingUrlOverride = urlOverride)
    }

    fun setHasSelectedCategory(hasSelected: Boolean) {
        _uiState.value = _uiState.value.copy(hasSelectedCategory = hasSelected)
    }

    private fun observeEpgWindow() {
        epgWindowJob?.cancel()
        epgWindowJob = viewModelScope.launch {
            // Chaînes EPG-éligibles : à l'écran + favoris + liste personnelle + récentes.
            val visibleChannels = combine(
                _channels,
                favoriteChannels,
                personalListChannels,
                _recentChannels
            ) { onScreen, favorites, personal, recents ->
                mergeVisibleChannels(onScreen, favorites, personal, recents).distinctBy { it.localId }
            }
            combine(visibleChannels, _aliasMap, epgTicker, ::combineEpgWindow)
                .collectLatest { window -> applyEpgWindow(window) }
        }
    }

    private fun observeEpgRefreshCompletion() {
        viewModelScope.launch {
            // loading is a StateFlow, so its current value arrives on subscription. Every
            // not-loading value, the initial one included, reloads the selected category.
            epgRepository.loading.collect { isLoading ->
                // A finished download brings the guide's channel names: the alias map reloads.
                EpgRefreshCompletionCollector(this@LiveTvViewModel).emit(isLoading)
                if (isLoading) return@collect

                // Must run before restartChannelLoad, which may empty _channels. In the other
                // order an existing cache entry would be overwritten with an empty list.
                syncChannelCacheWithCurrent()

                restartChannelLoad(_selectedCategory.value)
            }
        }
    }

    init {
        // Amorce depuis le cache disque, migre les anciennes données puis branche les observateurs.
        viewModelScope.launch {
            seedFromDiskCache()
            repository.migrateLegacyDataIfNeeded()
            observeActiveProfile()
            observeRecentChannels()
            observeSpecialCategories()
        }
        observeEpgWindow()
        observeEpgRefreshCompletion()
    }


    fun toggleFavorite(channel: PlaylistItem) {
        viewModelScope.launch {
            repository.toggleFavorite(channel)
            // Sync local state pour feedback immédiat.
            val updated = channel.copy(isFavorite = !channel.isFavorite)
            _channels.value =
                _channels.value.map { if (it.localId == channel.localId) updated else it }
            // Garde le cache de la catégorie courante à jour.
            syncChannelCacheWithCurrent()
        }
    }

    fun togglePersonalList(channel: PlaylistItem) {
        viewModelScope.launch {
            repository.togglePersonalList(channel)
            val updated = channel.copy(isPersonalList = !channel.isPersonalList)
            _channels.value =
                _channels.value.map { if (it.localId == channel.localId) updated else it }
            syncChannelCacheWithCurrent()
        }
    }

    /**
     * Only refreshes an existing entry and never creates one, so uncached categories stay
     * uncached.
     */
    private fun syncChannelCacheWithCurrent() {
        // Key format "profileId|category", shared with selectCategory, prefetch, warm-up and
        // loadNextChannelPage.
        val currentCacheKey = "$currentProfileId|${_selectedCategory.value}"
        if (channelCache.containsKey(currentCacheKey)) {
            channelCache[currentCacheKey] = _channels.value
        }
    }

    fun getProgramsForChannel(channel: PlaylistItem): List<EpgProgram> {
        // Lookup direct par localId dans la fenêtre EPG résolue.
        resolvedByLocalId[channel.localId]?.let { return it }

        // Repli : résolution par id puis par alias du nom.
        return resolvePrograms(channel.id, channel.name)
    }

    /**
     * Repli : programmes de la fenêtre EPG par id de chaîne, puis via l'alias du nom normalisé.
     */
    private fun resolvePrograms(channelId: String?, channelName: String?): List<EpgProgram> {
        val snap = _epgWindow.value
        if (!channelId.isNullOrBlank()) {
            // An empty list under the channel id falls through to the alias lookup. An alias hit
            // is returned even if empty.
            snap[channelId]?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        if (channelName != null) {
            val aliased = _aliasMap.value[epgRepository.normalizeName(channelName)]
            if (aliased != null) snap[aliased]?.let { return it }
        }
        return emptyList()
    }

    /**
     * Recherche les sources alternatives d'une chaîne live dans les autres profils
     * (une par profil), avec le nom du profil source.
     */
    suspend fun getChannelAlternates(channel: PlaylistItem): List<ChannelAlternate> {
        // A failed lookup yields no alternates. At most 25 hits are requested.
        val hits = runCatching {
            repository.findAlternateSourcesAcrossProfiles(
                type = StreamType.LIVE,
                titleOrName = channel.name,
                excludeLocalId = channel.localId,
                limit = 25
            )
        }.getOrElse { if (it is CancellationException) throw it; emptyList() }
        if (hits.isEmpty()) return emptyList()
        // If profile names cannot be read, alternates are labeled "Source".
        val profileNames = runCatching {
            sessionRepository.profiles.first().associateBy({ it.id }, { it.name })
        }.getOrElse { if (it is CancellationException) throw it; emptyMap() }
        // Taken once so the filter compares against a single value.
        val currentProfileId = this.currentProfileId
        return hits
            .filter { it.profileId != currentProfileId }
            .distinctBy { it.profileId }
            .map {
                ChannelAlternate(
                    it, profileNames[it.profileId] ?: "Source"
                )
            }
    }

    /** URL de replay timeshift Xtream pour un programme passé. */
    suspend fun getReplayUrl(
        channel: PlaylistItem,
        program: com.jalranor.powtv_mobile.data.model.EpgProgram
    ): String? {
        // Null when there is no active profile or its base URL is blank.
        val profile = sessionRepository.activeProfile.first() ?: return null
        val base = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return null
        val user = profile.xtreamUsername
        val pass = profile.xtreamPassword
        // Integer division truncates to whole minutes. For example, 5,430,000 ms gives 90, not
        // 90.5.
        val durationMin = ((program.stop - program.start) / 60_000).toInt()
        // Start time is rendered in the device's zone as date, colon, hour-minute, e.g. a local
        // 20:05 start ends in ":20-05".
        val fmt = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")
            .withZone(java.time.ZoneId.systemDefault())
        val startStr =
            fmt.format(java.time.Instant.ofEpochMilli(program.start))
        // The returned URL carries the profile's username and password in its path. trimEnd avoids
        // a double slash after the base.
        return "${base.trimEnd('/')}/timeshift/$user/$pass/$durationMin/$startStr/${channel.id}.ts"
    }

    fun getCurrentProgram(channelId: String, channelName: String): EpgProgram? {
        val programs = resolvePrograms(channelId, channelName)
        val now = System.currentTimeMillis()
        // Start is inclusive and stop exclusive, so at a boundary between back-to-back programs
        // the later one is current.
        return programs.firstOrNull { it.start <= now && it.stop > now }
    }

    /** Masque les catégories spéciales Favoris et Liste Personnel lorsqu'elles sont vides. */
    private fun observeSpecialCategories() {
        viewModelScope.launch {
            favoriteChannels.collect { channels ->
                val currentSet = _hiddenCategories.value
                val isHidden = currentSet.contains(strFavorites)
                // Writes only on a change of state, so _hiddenCategories does not re-emit for
                // nothing.
                if (channels.isEmpty() && !isHidden) {
                    _hiddenCategories.value = currentSet + strFavorites
                } else if (channels.isNotEmpty() && isHidden) {
                    _hiddenCategories.value = currentSet - strFavorites
                }
                FavoritesChannelsCollector(this@LiveTvViewModel).emit(channels)
            }
        }

        viewModelScope.launch {
            personalListChannels.collect { channels ->
                val count = channels.size
                val currentSet = _hiddenCategories.value
                // This literal must stay equal to strPersonalList, which getSpecialCats and
                // getCategoryPage use.
                val strPersonalList2 = "Liste Personnel"

                val isHidden = currentSet.contains(strPersonalList2)
                if (count == 0 && !isHidden) {
                    _hiddenCategories.value = currentSet + strPersonalList2
                } else if (count > 0 && isHidden) {
                    _hiddenCategories.value = currentSet - strPersonalList2
                }
                PersonalListChannelsCollector(this@LiveTvViewModel).emit(channels)
            }
        }
    }

    private fun observeRecentChannels() {
        viewModelScope.launch {
            playbackRepository.recents
                // Ne réémet que si la liste des localId change.
                .distinctUntilChanged { old, new ->
                    old.size == new.size && old.zip(new).all { it.first.localId == it.second.localId }
                }
                .collect(RecentChannelsCollector(this@LiveTvViewModel))
        }
    }

        private fun observeActiveProfile() {
            viewModelScope.launch {
                sessionRepository.activeProfile.collect(LiveTvActiveProfileCollector(this@LiveTvViewModel))
            }
        }

        internal fun scheduleDeferredEpgRefresh(profileId: String?) {
            if (_showEpg.value) {
                // Nothing is queued for a blank profile or while the EPG is hidden.
                if (profileId.isNullOrBlank()) return
                // Rafraîchissement EPG différé via EpgSyncWorker : 30 min sur TV, 2 min sinon.
                deferredEpgJob = viewModelScope.launch {
                    repository.preloadCategoriesAndFirstPage(profileId, false, false)
                    val isTv = app.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                    val delayMin = if (isTv) 30L else 2L
                    EpgSyncWorker.enqueue(app, profileId, force = false,
                        initialDelaySeconds = delayMin * 60)
                }
            }
        }

    /** Recharge les catégories et la première page, puis relance le chargement de la catégorie courante. */
    fun refresh() {
        viewModelScope.launch {
            repository.preloadCategoriesAndFirstPage(currentProfileId, force = true)
            restartChannelLoad(_selectedCategory.value)
        }
    }

    // ── Catégories masquées ────────────────────────────────────────────────────
    internal fun observeHiddenCategories(profileId: String): Job = viewModelScope.launch {
        // Mobile : complète la liste des catégories avec celles de la base, tant qu'elle ne
        // contient que les catégories spéciales.
        if (!isTv) {
            runCatching {
                val hydrated = repository.getCategories(StreamType.LIVE, profileId)
                val dataCats = hydrated.filter { it != "All" && it != strAll }
                // Fills in database categories only while the list holds no more than the
                // specials. Any failure leaves the list unchanged.
                if (dataCats.isNotEmpty() && _categories.value.size <= getSpecialCats().size) {
                    _categories.value = getSpecialCats() + dataCats
                }
            }
        }
        // Préférences de catégories (masquées, verrouillées, ordre), réévaluées à chaque
        // mise à jour de la playlist.
        combine(
            settingsRepository.hiddenCategories(StreamType.LIVE, profileId),
            settingsRepository.lockedCategories(StreamType.LIVE, profileId),
            settingsRepository.categoryOrder(StreamType.LIVE, profileId),
            repository.playlistUpdateEvent.onStart { emit(Unit) },
        ) { hidden, locked, order, _ -> Triple(hidden, locked, order) }
            .distinctUntilChanged() // emissions identiques → pas de republish
            .debounce(80L)
            .collect { (hidden, locked, order) ->
                if (profileId != currentProfileId) return@collect
                // Catégories spéciales puis celles de la playlist, sans les masquées et dans
                // l'ordre enregistré ; recharge ensuite la catégorie courante.
                LiveTvHiddenCategoriesCollector(this@LiveTvViewModel, profileId).emit(Triple(hidden, order, locked))
            }
    }

    internal suspend fun getCategoryPage(
        category: String,
        hidden: Set<String>,
        offset: Int,
        limit: Int
    ): List<PlaylistItem> {
        val pid = currentProfileId
        if (category == strRecentlyWatched) {
            // Special categories come whole at offset 0. Any later offset yields an empty page,
            // which ends paging.
            return if (offset == 0) _recentChannels.value else emptyList()
        } else if (category == strFavorites) {
            return if (offset == 0) favoriteChannels.value else emptyList()
        } else if (category == strPersonalList) {
            return if (offset == 0) personalListChannels.value else emptyList()
        } else if (category == strAll || category == "All") {
            return repository.getLiveChannelsPage(pid, hidden, offset, limit)
        } else {
            // A hidden group yields no rows even when selected directly.
            if (hidden.contains(category)) return emptyList()
            return repository.getLiveChannelsByGroupPage(pid, category, offset, limit)
        }
    }

    // Contenu d'une catégorie (jusqu'à 1000 chaînes) hors pagination, dédoublonné par localId.
    suspend fun fetchCategoryChannels(category: String): List<PlaylistItem> {
        val hidden = _hiddenCategories.value
        // Any failure yields an empty list. The 1000 limit applies as one page at offset 0.
        return runCatching { getCategoryPage(category, hidden, 0, 1000) }
            .getOrElse { emptyList() }
            .distinctBy { it.localId } // sécurité dupliqué
    }

    // Catégories jamais servies depuis le cache RAM (channelCache) : leur contenu change
    // hors du chargement par page.
    internal fun getNoCacheCategories() = setOf(strRecentlyWatched, strFavorites, strPersonalList)

    fun selectCategory(category: String) {
        _selectedCategory.value = category
        // Recents, favorites and personal list always reload, since their contents change outside
        // page loading.
        val cached = if (category in getNoCacheCategories()) null else channelCache["$currentProfileId|$category"]
        if (cached != null) {
            pageJob?.cancel()
            // Paging resumes after the cached rows rather than from zero, and pageEndReached is
            // reopened so loadMoreChannels can still run.
            pageOffset = cached.size
            pageEndReached = false
            _channels.value = cached
        } else {
            restartChannelLoad(category)
        }
    }

    fun enableLazyPaging() {
        if (lazyPaging) return
        lazyPaging = true
        restartChannelLoad(_selectedCategory.value)
    }
    fun loadMoreChannels() {
        if (!lazyPaging) return
        // Charge toujours la catégorie sélectionnée.
        loadNextChannelPage(_selectedCategory.value)
    }

    internal fun warmUpAllLiveCategories(cats: List<String>) {
        if (!isTv) return
        warmUpJob?.cancel()
        warmUpJob = viewModelScope.launch {
            val snapshotHidden = _hiddenCategories.value
            // Waits 300 ms, then abandons the warm-up while an import runs. The check repeats
            // before each category.
            delay(300)
            if (repository.isImporting.value) return@launch
            // Skips the selected category and the specials, and warms at most 15 categories.
            cats.filter { it !in getNoCacheCategories() && it != _selectedCategory.value }
                .take(15).forEach { cat ->
                    val key = "$currentProfileId|$cat"
                    if (channelCache.containsKey(key)) return@forEach
                    if (repository.isImporting.value) return@launch
                    try {
                        val items = getCategoryPage(cat, snapshotHidden, 0, livePageSize)
                        // Rechecked because a regular load or prefetch may have filled the key
                        // during the fetch. Empty results are not cached.
                        if (!channelCache.containsKey(key) && items.isNotEmpty()) {
                            channelCache[key] = items
                        }
                    } catch (_: Exception) { /* best-effort */ }
                    delay(30)
                }
        }
    }

    fun prefetchCategory(category: String) {
        if (category in getNoCacheCategories()) return
        val key = "$currentProfileId|$category"
        if (channelCache.containsKey(key)) return
        // Only one prefetch runs at a time; a new request cancels the previous one.
        prefetchJob?.cancel()
        prefetchJob = viewModelScope.launch {
            val snapshotHidden = _hiddenCategories.value
            val items = getCategoryPage(category, snapshotHidden, 0, livePageSize)
            // Prefetch caches even an empty list, but never overwrites an entry written meanwhile.
            if (!channelCache.containsKey(key)) channelCache[key] = items
        }
    }

    /** (Re)charge la catégorie ; conserve l'amorce disque via [seededCategory]. */
    internal fun restartChannelLoad(category: String) {
        pageJob?.cancel()
        pageOffset = 0
        pageEndReached = false
        // The disk seed survives only the first restart for the seeded category, and only while
        // rows are shown. seededCategory is cleared here, so any later restart empties the list
        // first.
        val keepSeed = seededCategory == category && _channels.value.isNotEmpty()
        seededCategory = null
        if (!keepSeed) _channels.value = emptyList()
        loadNextChannelPage(category, replaceSeed = keepSeed)
    }

    private fun loadNextChannelPage(category: String, replaceSeed: Boolean = false) {
        if (pageEndReached) return
        // Un seul chargement à la fois : un appel pendant un chargement en cours est ignoré.
        if (pageJob?.isActive == true) return
        pageJob = viewModelScope.launch(Dispatchers.Default) {
            val hidden = _hiddenCategories.value
            val page = getCategoryPage(category, hidden, pageOffset, livePageSize)
            if (pageOffset == 0) {
                // replaceSeed : on remplace la vue issue du cache disque par le 1er vrai load.
                _channels.value = page
                // Ne met en cache que les catégories chargées en une seule page.
                if (page.size < livePageSize) {
                    channelCache["$currentProfileId|$category"] = page
                    // Préchauffage des autres catégories (TV).
                    if (isTv) warmUpAllLiveCategories(_categories.value)
                }
                // Met à jour le snapshot disque pour le prochain démarrage à froid.
                if (category == strAll || category == "All") saveDiskSnapshot(page)
            } else {
                _channels.value = _channels.value + page
                // After an append the whole accumulated list is saved, not just the new page.
                if (category == strAll || category == "All") saveDiskSnapshot(_channels.value)
            }
            pageOffset += page.size
            // Une page incomplète marque la fin de la liste.
            if ((!isTv && !lazyPaging && pageOffset > 0) || page.size < livePageSize) pageEndReached = true
        }
    }

    // ── Démarrage à froid depuis le snapshot disque du catalogue ───

    internal fun catalogCacheFile(): File {
        // TV shares one file across profiles. Mobile uses one file per profile, "default" while no
        // profile is resolved.
        val key = if (isTv) "tv_single_cache" else currentProfileId.ifBlank { "default" }
        return File(app.cacheDir, "catalog_live_${key}.json")
    }

    private suspend fun seedFromDiskCache() = withContext(Dispatchers.IO) {
        try {
            // Sur mobile, le nom du fichier cache dépend du profil : le résoudre s'il ne l'est
            // pas encore. firstOrNull() : pas d'exception si le flux se termine sans valeur.
            if (!isTv && currentProfileId.isBlank()) {
                // Resolved here so catalogCacheFile picks the profile's file before
                // observeActiveProfile runs.
                currentProfileId = sessionRepository.activeProfile.firstOrNull()?.id ?: ""
            }
            val cacheFile = catalogCacheFile()
            if (!cacheFile.exists()) return@withContext
            val raw = cacheFile.readText()
            val snap: LiveCatalogSnapshot =
                Gson().fromJson<LiveCatalogSnapshot>(raw, LiveCatalogSnapshotType().type)
                    ?: return@withContext
            if (snap.items.isEmpty()) return@withContext
            // N'écrase pas des catégories déjà chargées au-delà des spéciales.
            if (_categories.value.size <= getSpecialCats().size && snap.categories.isNotEmpty()) _categories.value = snap.categories
            // N'amorce les chaînes que si rien n'est encore affiché.
            if (_channels.value.isEmpty()) {
                // seededCategory permet à restartChannelLoad de garder cette amorce jusqu'au vrai load.
                _channels.value = snap.items
                // Only the All category is ever seeded, so keepSeed can only hold when All is
                // restarted.
                seededCategory = strAll
            }
        } catch (_: Exception) { /* cache absent ou corrompu : ignorer */ }
    }

    internal fun saveDiskSnapshot(items: List<PlaylistItem>) {
        // Catégories capturées au moment de l'appel.
        val cats = _categories.value
        viewModelScope.launch(Dispatchers.IO) {
            try {
                catalogCacheFile().writeText(
                    Gson().toJson(LiveCatalogSnapshot(cats, items))
                )
            } catch (_: Exception) { /* écriture best-effort */ }
        }
    }

    override fun onCleared() {
        super.onCleared()
        _categories.value = emptyList()
        _channels.value = emptyList()
        _recentChannels.value = emptyList()
        channelCache.clear()
        warmUpJob?.cancel()
        prefetchJob?.cancel()
        hiddenJob?.cancel()
        deferredEpgJob?.cancel()
        epgWindowJob?.cancel()
        pageJob?.cancel()
    }
}
