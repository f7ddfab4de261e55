/*
 * Sets the view model's media title for one playlist item and refreshes the player state's live
 * flag. Series episodes get a title built from series info fetched over the active profile's
 * Xtream API. A missing episode, profile or series info falls back to the item name, and a missing
 * id or item gives an empty title. Any exception is logged and the plain item name is reloaded.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.util.Log
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.first

internal class PlayTitleUpdate(
    private val localId: Int?,
    private val model: GlobalPlayerViewModel,
    private val seriesId: String?,
    private val episodeId: Int?
) {
    suspend operator fun invoke() {
        try {
            if (localId == null) {
                model._mediaTitle.value = ""
                return
            }
            val item = model.playlistRepository.getItem(localId)
            if (item == null) {
                model._mediaTitle.value = ""
                return
            }
            
            // Update the live flag only if the current state still refers to this item
            if (model._playerState.value.localId == localId) {
                model._playerState.value = model._playerState.value.copy(
                    isLiveContent = item.streamType == StreamType.LIVE
                )
            }
            
            // Only series items with both a series id and an episode id get an episode title.
            if (item.streamType != StreamType.SERIES || seriesId == null || episodeId == null) {
                model._mediaTitle.value = item.name
                return
            }

            val profile = model.sessionRepository.activeProfile.first()
            if (profile == null || profile.xtreamBaseUrl.isNullOrBlank()) {
                model._mediaTitle.value = item.name
                return
            }

            // The API endpoint is the formatted base URL plus "player_api.php"; null credentials
            // are sent as empty strings.
            val apiUrl = model.formatUrl(profile.xtreamBaseUrl) + "player_api.php"
            val username = profile.xtreamUsername ?: ""
            val password = profile.xtreamPassword ?: ""
            val seriesInfo = model.playlistRepository.fetchSeriesInfo(apiUrl, username, password, seriesId)
            
            seriesInfo?.episodes?.let { seasonsMap ->
                val allEpisodes = seasonsMap.values.flatten()
                // Seasons are flattened so the search spans all of them, and ids are compared as
                // strings, so episodeId 42 matches id "42".
                val episode = allEpisodes.find { it.id == episodeId.toString() }
                if (episode != null) {
                    val ep = episode.episodeNum ?: 1
                    val sea = episode.season ?: 1
                    val epTitle = episode.title ?: model.appContext.getString(R.string.episode_number, episode.episodeNum ?: 1)
                    // Example: name "Show", season 2, episode 5, title "Pilot" gives "Show - S2E5
                    // : Pilot"; a missing season or number becomes 1.
                    model._mediaTitle.value = "${item.name} - S${sea}E${ep} : $epTitle"
                } else {
                    model._mediaTitle.value = item.name
                }
            } ?: run { model._mediaTitle.value = item.name }
        } catch (e: Exception) {
            Log.e("GlobalPlayerViewModel", "Error fetching title: ${e.message}")
            // The catch fetches the item again to recover its name.
            if (localId != null) {
                val item = model.playlistRepository.getItem(localId)
                model._mediaTitle.value = item?.name ?: ""
            }
        }
    }
}
