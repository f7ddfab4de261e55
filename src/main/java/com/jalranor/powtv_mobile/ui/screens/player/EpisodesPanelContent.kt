/*
 * Holds the state the episodes side panel needs and renders that panel inside an
 * AnimatedVisibilityScope. The companion functions translate panel events into view-model calls
 * and into writes to the shared showEpisodes flag, which controls whether the panel is visible.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PlayerEpisodeUi

class EpisodesPanelContent(
  private val viewModel: GlobalPlayerViewModel,
  private val seriesEpisodes: State<List<PlayerEpisodeUi>>,
  private val showEpisodes: MutableState<Boolean>,
) {
  /**
   * onPlay and onToggleWatched are remembered with viewModel as their key, so they are rebuilt
   * only when the view model instance changes. onDismiss has no key, so it keeps the showEpisodes
   * captured on the first composition.
   */
  @Composable
  operator fun AnimatedVisibilityScope.invoke() {
    val episodes = seriesEpisodes.value
    EpisodesPanel(
      episodes = episodes,
      onPlay = remember(viewModel) {
        { episode: PlayerEpisodeUi -> playAndHide(viewModel, showEpisodes, episode) }
      },
      onToggleWatched = remember(viewModel) {
        { episode: PlayerEpisodeUi -> toggleWatched(viewModel, episode) }
      },
      onDismiss = remember {
        { hideEpisodes(showEpisodes) }
      },
    )
  }

  companion object {
    fun playAndHide(
      viewModel: GlobalPlayerViewModel,
      showEpisodes: MutableState<Boolean>,
      episode: PlayerEpisodeUi,
    ) {
      // The panel is hidden before playback is requested, so the episode starts with the panel
      // already closing.
      showEpisodes.value = false
      viewModel.playEpisode(episode)
    }

    fun toggleWatched(viewModel: GlobalPlayerViewModel, episode: PlayerEpisodeUi) {
      // The new value is the negation of the episode's snapshot, so an episode with watched = true
      // is sent false.
      viewModel.setEpisodeWatched(episode, !episode.watched)
    }

    fun hideEpisodes(showEpisodes: MutableState<Boolean>) {
      showEpisodes.value = false
    }
  }
}
