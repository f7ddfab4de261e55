/*
 * Holds the player state that every screen's overlay shares: the current media, its title, the
 * episodes of the running series, settings for decoding, buffering and subtitles, live recording
 * and Trakt scrobbling. play() replaces the state, restarts the title job and loads the series
 * episodes only when the series changes; episodes then combines those raw episodes with saved
 * progress and the playing episode. The player screens feed back position through progressProvider
 * and playing changes through onPlayingChanged, which this class turns into Trakt start, pause and
 * stop calls, with a cached TMDB target per media. A stop is sent before play or close replaces
 * the state, because scrobble reads the current state to find its target.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.content.Context
import android.graphics.Color
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.parser.M3UParser
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.recording.ActiveRecording
import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import com.jalranor.powtv_mobile.data.subtitle.SubtitleRepository
import com.jalranor.powtv_mobile.data.trakt.ScrobbleTarget
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.util.AppLanguages
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Lecteur global de l'application (overlay partagé par tous les écrans) : média courant, titre,
 * épisodes de la série, sauvegarde de la progression, sous-titres, enregistrement du direct et
 * scrobble Trakt. ExoPlayer vit dans les écrans de lecture, qui lisent et pilotent cet état.
 */
@HiltViewModel
class GlobalPlayerViewModel @Inject constructor(
    internal val playbackRepository: PlaybackRepository,
    internal val playlistRepository: PlaylistRepository,
    internal val sessionRepository: SessionRepository,
    private val settingsRepository: SettingsRepository,
    private val subtitleRepository: SubtitleRepository,
    private val traktRepository: TraktRepository,
    private val tmdbRepository: TmdbRepository,
    internal val m3uParser: M3UParser,
    private val recordingRepository: RecordingRepository,
    @Named("standard") okHttpClient: OkHttpClient,
    @param:Named("media") private val mediaOkHttpClient: OkHttpClient,
    @ApplicationContext internal val appContext: Context,
) : ViewModel() {

    /** Épisode de la série en cours, tel que lu chez le fournisseur Xtream. */
    data class RawEpisode(
        val episodeId: Int,
        val season: Int,
        val episodeNum: Int?,
        val title: String,
        val imageUrl: String?,
        val streamUrl: String,
        val seriesLocalId: Int,
    )

    /**
     * Internal so that helpers in this module, such as the title update and media resolution
     * calls, can write the state and title directly.
     */
    internal val _playerState = MutableStateFlow(PlayerState())
    val playerState: StateFlow<PlayerState> = _playerState.asStateFlow()

    internal val _mediaTitle = MutableStateFlow("")
    val mediaTitle: StateFlow<String> = _mediaTitle.asStateFlow()

    /**
     * Stays empty whenever the current media is not a series episode or its series info could not
     * be fetched.
     */
    private val _rawEpisodes = MutableStateFlow<List<RawEpisode>>(emptyList())
    // Série dont les épisodes sont chargés (localId, seriesId), pour ne pas les relire à chaque
    // épisode.
    private var episodesKey: Pair<Int, String>? = null

    /** Épisodes de la série en cours avec leur progression ; l'épisode joué est marqué. */
    val episodes: StateFlow<List<PlayerEpisodeUi>> =
        combine(_rawEpisodes, playbackRepository.recents, _playerState) { raw, progress, state ->
            seriesEpisodes(raw, progress, state.episodeId)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Position et durée du lecteur affiché ; null tant qu'aucun lecteur ne les fournit. */
    var progressProvider: (() -> Pair<Long, Long>?)? = null

    /**
     * A null setting is shown as "System"; Eagerly keeps a current value ready for
     * resolveMediaItems, which reads dnsServer.value without collecting.
     */
    val dnsServer: StateFlow<String> = settingsRepository.dnsServer()
        .map { it ?: "System" }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "System")

    /**
     * The 0 and 10 defaults here only hold until the settings repository emits its stored value.
     */
    val decoderModeLive: StateFlow<Int> = settingsRepository.decoderModeLive()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    val decoderModeMovies: StateFlow<Int> = settingsRepository.decoderModeMovies()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    val bufferSizeMode: StateFlow<Int> = settingsRepository.bufferSizeMode()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    val seekStepSeconds: StateFlow<Int> = settingsRepository.seekStepSeconds()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 10)

    /** Nombre de connexions simultanées de l'abonnement Xtream (0 = inconnu). */
    val maxConnections: StateFlow<Int> = playlistRepository.maxConnections

    /**
     * 18 sp is one of the sizes cycleSubtitleSize steps through.
     */
    val subtitleSize: StateFlow<Int> = settingsRepository.subtitleSizeSp()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 18)

    /**
     * An Android ARGB int, not a Compose Color, matching the values in cycleSubtitleColor.
     */
    val subtitleColor: StateFlow<Int> = settingsRepository.subtitleColor()
        .stateIn(viewModelScope, SharingStarted.Eagerly, Color.WHITE)

    val activeRecording: StateFlow<ActiveRecording?> = recordingRepository.active

    /**
     * Checked on every read, so it follows the subtitle repository's configuration as it changes.
     */
    val isOnlineSubtitlesAvailable: Boolean
        get() = subtitleRepository.isConfigured()

    private var titleJob: Job? = null
    private var episodesJob: Job? = null

    fun play(
        url: String,
        localId: Int? = null,
        seriesId: String? = null,
        episodeId: Int? = null,
        isLive: Boolean? = null,
    ) {
        // Le média précédent s'arrête côté Trakt avant que l'état ne change.
        if (scrobbling) scrobble("stop")
        // The whole state is replaced, so any field not passed falls back to its default and the
        // player always comes back full size and visible.
        _playerState.value = PlayerState(
            url = url,
            localId = localId,
            seriesId = seriesId,
            episodeId = episodeId,
            isMinimized = false,
            isVisible = true,
            isLiveContent = isLive,
        )
        // Cancelling the previous job keeps a slow title lookup for the old media from overwriting
        // the new one.
        titleJob?.cancel()
        titleJob = viewModelScope.launch { PlayTitleUpdate(localId, this@GlobalPlayerViewModel, seriesId, episodeId)() }
        // Episodes need both ids; any other media clears the key so a later visit to a series
        // loads its episodes again.
        if (localId != null && seriesId != null) {
            loadEpisodes(localId, seriesId)
        } else {
            episodesKey = null
            _rawEpisodes.value = emptyList()
        }
    }

    /** Lance un autre épisode de la série en cours. */
    fun playEpisode(episode: PlayerEpisodeUi) {
        // The series id comes from the current state, since the episode row does not carry it, and
        // episodes are always played as non-live content.
        play(episode.streamUrl, episode.seriesLocalId, _playerState.value.seriesId, episode.episodeId, false)
    }

    fun setEpisodeWatched(episode: PlayerEpisodeUi, watched: Boolean) {
        // Read before launching so a play() that happens in the meantime cannot change which
        // series is marked.
        val seriesId = _playerState.value.seriesId
        viewModelScope.launch {
            playbackRepository.setWatched(episode.seriesLocalId, episode.episodeId, watched, seriesId)
        }
    }

    private fun loadEpisodes(localId: Int, seriesId: String) {
        val key = localId to seriesId
        // Same localId and seriesId: the list already loaded, or still loading, is kept, so moving
        // between episodes does not refetch.
        if (key == episodesKey) return
        // The key is claimed before the fetch so repeated plays of the same series during loading
        // do not start another request.
        episodesKey = key
        // Cleared straight away so the previous series' episodes never show next to the new media.
        _rawEpisodes.value = emptyList()
        episodesJob?.cancel()
        episodesJob = viewModelScope.launch {
            val profile = sessionRepository.activeProfile.first() ?: return@launch
            val baseUrl = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return@launch
            val username = profile.xtreamUsername.orEmpty()
            val password = profile.xtreamPassword.orEmpty()
            val base = formatUrl(baseUrl)
            val info = runCatching {
                playlistRepository.fetchSeriesInfo(base + "player_api.php", username, password, seriesId)
            }.getOrNull() ?: run {
                // On failure the key is released only if no other series took it meanwhile, so
                // playing this series again retries the fetch.
                if (episodesKey == key) episodesKey = null
                return@launch
            }
            // The API groups episodes by season key; they are flattened into one list, and
            // episodes whose id is not numeric are dropped.
            _rawEpisodes.value = info.episodes.orEmpty().flatMap { (seasonKey, list) ->
                list.mapNotNull { ep ->
                    // Un id d'épisode non numérique ne peut pas être suivi (progression, Trakt).
                    val id = ep.id.toIntOrNull() ?: return@mapNotNull null
                    RawEpisode(
                        episodeId = id,
                        season = ep.season ?: seasonKey.toIntOrNull() ?: 1,
                        episodeNum = ep.episodeNum,
                        title = ep.title.orEmpty(),
                        imageUrl = ep.info?.movieImage,
                        streamUrl = "${base}series/$username/$password/${ep.id}.${ep.containerExtension ?: "mp4"}",
                        seriesLocalId = localId,
                    )
                }
            }.sortedWith(compareBy({ it.season }, { it.episodeNum ?: Int.MAX_VALUE }))
        }
    }

    fun saveProgress(
        localId: Int?,
        positionMs: Long,
        durationMs: Long,
        seriesId: String? = null,
        episodeId: Int? = null,
    ) {
        // Progress is stored per playlist item, so media without a localId is not saved.
        if (localId == null) return
        // The timestamp is taken at call time, before the coroutine starts, so it records when
        // progress was reported.
        val now = System.currentTimeMillis()
        viewModelScope.launch {
            saveProgressBlocking(localId, positionMs, durationMs, now, seriesId, episodeId)
        }
    }

    /** Réduit le lecteur en mini-lecteur ; la lecture continue. */
    fun minimize() {
        // Only the flag changes; the url and ids stay, so playback carries on in the mini player.
        _playerState.value = _playerState.value.copy(isMinimized = true)
    }

    /** Réaffiche le lecteur en plein écran (sortie du mode réduit). */
    fun expand() {
        _playerState.value = _playerState.value.copy(isMinimized = false)
    }

    /** Ferme le lecteur : plus de média courant. */
    fun close() {
        // The stop is sent before the reset because scrobble needs the current localId to find its
        // target.
        if (scrobbling) scrobble("stop")
        titleJob?.cancel()
        _playerState.value = PlayerState()
        _mediaTitle.value = ""
    }

    // ── Trakt ───────────────────────────────────────────────────────────────

    private var scrobbling = false
    /**
     * The last localId and episodeId resolved, with their target, so pause and stop reuse the TMDB
     * lookup from start.
     */
    private var scrobbleKey: Pair<Int?, Int?>? = null
    private var scrobbleTarget: ScrobbleTarget? = null

    fun onPlayingChanged(isPlaying: Boolean) {
        scrobble(if (isPlaying) "start" else "pause")
    }

    fun onPlaybackEnded() {
        // Playback ended counts as fully watched, so 100 percent is sent instead of the player
        // position.
        scrobble("stop", 100.0)
    }

    private fun scrobble(action: String, percent: Double? = null) {
        val state = _playerState.value
        // Live content and media without a playlist item are never scrobbled; a null isLiveContent
        // is treated as not live.
        if (state.localId == null || state.isLiveContent == true) return
        // La position est lue ici, sur le thread du lecteur, avant de passer en coroutine.
        val progress = percent ?: progressProvider?.invoke()?.let { (pos, dur) -> pos * 100.0 / dur } ?: 0.0
        // Only a start leaves scrobbling true, so play and close send stop only after a start that
        // has not been stopped or paused.
        scrobbling = action == "start"
        viewModelScope.launch {
            // The Trakt setting is read on every call, so turning scrobbling off takes effect on
            // the next event.
            if (!settingsRepository.traktScrobbleEnabled().first()) return@launch
            val target = scrobbleTargetFor(state) ?: return@launch
            traktRepository.scrobble(action, target, progress)
        }
    }

    /** Film ou épisode TMDB du média, retrouvé par son titre quand la playlist n'a pas l'id. */
    private suspend fun scrobbleTargetFor(state: PlayerState): ScrobbleTarget? {
        val key = state.localId to state.episodeId
        // A cached null target is not reused, so a failed lookup is tried again on the next event.
        if (key == scrobbleKey && scrobbleTarget != null) return scrobbleTarget
        val item = state.localId?.let { playlistRepository.getItem(it) } ?: return null
        // The year is the first four characters of the release date, e.g. "2019-05-01" gives 2019;
        // anything not numeric gives null.
        val year = item.releaseDate?.take(4)?.toIntOrNull()
        val target = when (item.streamType) {
            // The playlist's tmdbId wins; otherwise a title and year search is used, and a failed
            // search counts as no match.
            StreamType.MOVIE ->
                (item.tmdbId ?: tmdbRepository.findMovieByTitleAndYear(item.name, year).getOrNull()?.id)
                    ?.let { ScrobbleTarget.Movie(it) }
            StreamType.SERIES -> {
                // An episode target needs the episode in the loaded list with a number, plus a
                // show id; otherwise nothing is scrobbled.
                val ep = _rawEpisodes.value.firstOrNull { it.episodeId == state.episodeId }
                val show = item.tmdbId ?: tmdbRepository.findTvByTitleAndYear(item.name, year).getOrNull()?.id
                if (ep?.episodeNum != null && show != null) ScrobbleTarget.Episode(show, ep.season, ep.episodeNum) else null
            }
            else -> null
        }
        scrobbleKey = key
        scrobbleTarget = target
        return target
    }

    // ── Sous-titres ─────────────────────────────────────────────────────────

    fun cycleSubtitleSize() {
        val sizes = listOf(14, 18, 22, 28)
        // Steps to the next size and wraps: 18 becomes 22 and 28 becomes 14; a stored size not in
        // the list gives index -1, so it restarts at 14.
        val next = sizes[(sizes.indexOf(subtitleSize.value) + 1) % sizes.size]
        viewModelScope.launch { settingsRepository.setSubtitleSizeSp(next) }
    }

    fun cycleSubtitleColor() {
        val colors = listOf(Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN)
        // Same wrapping as the sizes: GREEN goes back to WHITE, and an unlisted colour starts
        // again at WHITE.
        val next = colors[(colors.indexOf(subtitleColor.value) + 1) % colors.size]
        viewModelScope.launch { settingsRepository.setSubtitleColor(next) }
    }

    /** Sous-titres OpenSubtitles du média courant, dans la langue de l'application. */
    suspend fun searchOnlineSubtitles(): Result<List<SubtitleOption>> {
        // The search uses the item's name, or the shown title when there is no playlist item, and
        // asks only for the app's current language.
        val state = _playerState.value
        val item = state.localId?.let { playlistRepository.getItem(it) }
        val episode = _rawEpisodes.value.firstOrNull { it.episodeId == state.episodeId }
        return subtitleRepository.search(
            tmdbId = item?.tmdbId,
            imdbId = null,
            query = item?.name ?: _mediaTitle.value,
            languages = listOf(AppLanguages.currentTag()),
            isEpisode = item?.streamType == StreamType.SERIES && episode != null,
            season = episode?.season,
            episode = episode?.episodeNum,
        )
    }

    /**
     * The download is passed straight to the subtitle repository, which returns the file's Uri.
     */
    suspend fun downloadOnlineSubtitle(fileId: Long): Result<Uri> = subtitleRepository.download(fileId)

    // ── Enregistrement du direct ────────────────────────────────────────────

    fun startRecording(channelName: String, streamUrl: String) {
        // Recording runs in the recording repository; its progress is exposed through
        // activeRecording.
        recordingRepository.startNow(channelName, streamUrl)
    }

    fun stopRecording() {
        recordingRepository.stop()
    }

    // ── Réseau ──────────────────────────────────────────────────────────────

    /**
     * Client des flux média. Il résout déjà les noms par [com.jalranor.powtv_mobile.data.network.ResolveurDns],
     * qui suit le réglage [dnsServer] ; le nom passé est celui de ce réglage.
     */
    fun buildMediaClientForDns(dnsServerName: String): OkHttpClient = mediaOkHttpClient

    /** Sources HTTP(S) par le client média, avec les en-têtes du flux ; fichiers et content:// aussi. */
    fun getDataSourceFactory(context: Context, headers: Map<String, String>, dnsServer: String): DataSource.Factory {
        // The stream headers become default request properties, so they go with every HTTP request
        // this source makes.
        val http = OkHttpDataSource.Factory(buildMediaClientForDns(dnsServer))
            .setDefaultRequestProperties(headers)
        // DefaultDataSource sends http(s) URIs to the OkHttp factory and reads file and content
        // URIs itself.
        return DefaultDataSource.Factory(context, http)
    }

    /** URL du flux à lire : une playlist .m3u est remplacée par ses flux. */
    suspend fun resolveMediaItems(url: String, requestHeaders: Map<String, String> = emptyMap()): List<String> =
        ResolveMediaItemsCall(url, requestHeaders, this, dnsServer.value)()

    // Ensures the base URL ends with a slash.
    internal fun formatUrl(url: String): String = if (!url.endsWith("/")) "$url/" else url
}
