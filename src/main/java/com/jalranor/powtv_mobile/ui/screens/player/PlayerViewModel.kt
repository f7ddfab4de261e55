/*
 * A Hilt view model that backs the player screen. It exposes playback settings as hot state flows,
 * builds the next episode of a series from the stored session, and reads and writes playback
 * progress through the playback repository. When saved state holds both seriesId and episodeId,
 * init runs a one-time lookup whose result lands in nextEpisode. saveProgress and saveProgressNow
 * share lastSavedPositionMs and lastSaveTimestamp for throttling, and getResumePositionMs reads
 * back the recents that those saves fill. loadTitle writes displayTitle asynchronously, so callers
 * observe the flow rather than a return value.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the Player screen.
 *
 * Handles persisting and retrieving playback progress to/from the
 * [PlaybackRepository], and loading the display title from the playlist.
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val playbackRepository: PlaybackRepository,
    private val playlistRepository: PlaylistRepository,
    private val sessionRepository: SessionRepository,
    private val settingsRepository: SettingsRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Each settings flow starts collecting on its first subscriber and holds the default given
     * here (true for picture-in-picture) until the repository emits.
     */
    val pipEnabled = settingsRepository.pipEnabled()
        .stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Lazily, true)

    val backgroundAudioEnabled = settingsRepository.backgroundAudioEnabled()
        .stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Lazily, false)

    val decoderMode = settingsRepository.decoderMode()
        .stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Lazily, 0)

    val audioSoftwareDecoding = settingsRepository.audioSoftwareDecoding()
        .stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Lazily, true)

    private val seriesId: String? = savedStateHandle.get<String>("seriesId")
    /**
     * episodeId arrives as a string; a non-numeric value becomes null, which skips the
     * next-episode lookup in init.
     */
    private val episodeId: Int? = savedStateHandle.get<String>("episodeId")?.toIntOrNull()

    private val _nextEpisode = MutableStateFlow<PlaylistItem?>(null)
    val nextEpisode: StateFlow<PlaylistItem?> = _nextEpisode.asStateFlow()

    init {
        if (seriesId != null && episodeId != null) {
            viewModelScope.launch {
                // Any missing or blank session field ends the lookup quietly and leaves
                // nextEpisode null.
                val session = sessionRepository.session.first() ?: return@launch
                val baseUrl = session.baseUrl ?: return@launch
                if (baseUrl.isBlank()) return@launch
                val username = session.username ?: return@launch
                if (username.isBlank()) return@launch
                val password = session.password ?: return@launch
                if (password.isBlank()) return@launch

                val apiUrl = formatUrl(baseUrl) + "player_api.php"
                val nextInfo = playlistRepository.getNextEpisode(apiUrl, username, password, seriesId, episodeId)

                if (nextInfo != null) {
                    val ext = nextInfo.containerExtension ?: "mp4"
                    val streamUrl = "${formatUrl(baseUrl).removeSuffix("/")}/series/$username/$password/${nextInfo.id}.$ext"

                    val nextItem = PlaylistItem(
                        name = nextInfo.title ?: "Episode ${nextInfo.episodeNum}",
                        streamUrl = streamUrl,
                        streamType = StreamType.SERIES,
                        id = nextInfo.id
                    )
                    // compareAndSet writes only while the flow still holds null, so a value
                    // already present is never replaced.
                    _nextEpisode.compareAndSet(null, nextItem)
                }
            }
        }
    }

    // Ensures the base URL ends with a slash.
    private fun formatUrl(url: String): String =
        if (!url.endsWith("/")) url + "/" else url

    /**
     * Returns a position in milliseconds or null. Records match on both localId and episodeId, so
     * a null episodeId matches only records whose episodeId is also null.
     */
    suspend fun getResumePositionMs(id: Int?, episodeId: Int? = null): Long? {
        if (id == null) return null
        // Check if there's a progress record for this item and optional episode ID.
        val recent = playbackRepository.recents.first().find { it.localId == id && it.episodeId == episodeId } ?: return null

        val item = playlistRepository.getItem(id) ?: return null

        // Without a known duration, only LIVE streams resume, and only if there's a valid positionMs.
        if (recent.durationMs <= 0L) {
            return if (item.streamType == com.jalranor.powtv_mobile.data.model.StreamType.LIVE && recent.positionMs > 0L) {
                recent.positionMs
            } else {
                null
            }
        }

        // Don't resume near the start or if the video essentially finished (<10 seconds remaining)
        if (recent.positionMs > 3000L && recent.positionMs < recent.durationMs - 10_000L) {
            // For example, with durationMs 600000, positions from 3001 to 589999 resume; 2000 and
            // 595000 both return null.
            return recent.positionMs
        }
        return null
    }

    fun loadTitle(id: Int?, episodeNum: Int? = null, seasonNum: Int? = null) {
        if (id == null) return
        viewModelScope.launch {
            val item = playlistRepository.getItem(id) ?: return@launch
            // Example: name "Show", season 1, episode 3 gives "Show  ·  S01E03", and episode 3
            // alone gives "Show  ·  Ep. 3". padStart pads only up to two digits, so 12 stays "12".
            // Non-series items show the bare name.
            _displayTitle.value = if (item.streamType == StreamType.SERIES && seasonNum != null && episodeNum != null) {
                "${item.name}  \u00B7  S${seasonNum.toString().padStart(2, '0')}E${episodeNum.toString().padStart(2, '0')}"
            } else if (item.streamType == StreamType.SERIES && episodeNum != null) {
                "${item.name}  \u00B7  Ep. $episodeNum"
            } else {
                item.name
            }
        }
    }

    fun removeFromRecents(id: Int?) {
        if (id == null) return
        viewModelScope.launch {
            // Removal goes through the same repository whose recents getResumePositionMs reads.
            playbackRepository.remove(id)
        }
    }

    /**
     * This field is declared below loadTitle but is initialised during construction, before any
     * call can reach it.
     */
    private val _displayTitle = MutableStateFlow<String?>(null)
    val displayTitle: StateFlow<String?> = _displayTitle.asStateFlow()

    /**
     * A value of -1 means nothing has been saved yet, so the first position passes the equality
     * check. A timestamp of 0 lets the first interval check pass.
     */
    private var lastSavedPositionMs = -1L
    private var lastSaveTimestamp = 0L
    private val SAVE_INTERVAL_MS = 5_000L

    fun saveProgress(id: Int?, positionMs: Long, durationMs: Long, seriesId: String? = null, episodeId: Int? = null) {
        if (id == null) return
        // now is taken before the coroutine launches, so the throttle compares call times rather
        // than the times when the saves ran.
        val now = System.currentTimeMillis()
        // Only save if position actually changed, and at most every 5 seconds
        if (positionMs == lastSavedPositionMs || now - lastSaveTimestamp < SAVE_INTERVAL_MS) return
        viewModelScope.launch {
            val item = playlistRepository.getItem(id) ?: return@launch
            // For non-live streams, don't save if position or duration are not positive
            if (item.streamType != com.jalranor.powtv_mobile.data.model.StreamType.LIVE &&
                (positionMs <= 0L || durationMs <= 0L)) {
                return@launch
            }
            // The throttle state changes only after the item check passes, so a rejected save does
            // not delay the next attempt.
            lastSavedPositionMs = positionMs
            lastSaveTimestamp = now
            playbackRepository.upsertProgress(id, positionMs, durationMs, now, seriesId, episodeId)
        }
    }

    /**
     * Forces an immediate save of progress without waiting for the throttle interval.
     */
    fun saveProgressNow(id: Int?, positionMs: Long, durationMs: Long, seriesId: String? = null, episodeId: Int? = null) {
        if (id == null) return
        // Only a repeated position is skipped and the five-second interval is ignored. This save
        // still resets lastSaveTimestamp, so a later saveProgress waits another interval.
        if (positionMs == lastSavedPositionMs) return
        viewModelScope.launch {
            val item = playlistRepository.getItem(id) ?: return@launch
            if (item.streamType != com.jalranor.powtv_mobile.data.model.StreamType.LIVE &&
                (positionMs <= 0L || durationMs <= 0L)) {
                return@launch
            }
            lastSavedPositionMs = positionMs
            lastSaveTimestamp = System.currentTimeMillis()
            // This calls currentTimeMillis a second time, so the stored timestamp can differ
            // slightly from lastSaveTimestamp.
            playbackRepository.upsertProgress(id, positionMs, durationMs, System.currentTimeMillis(), seriesId, episodeId)
        }
    }
}
