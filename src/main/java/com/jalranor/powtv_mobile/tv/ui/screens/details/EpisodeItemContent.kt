/*
 * Renders one episode row of a lazy list as an EpisodeCard, reading the episode at the given index
 * from items. The play action builds a stream URL through the view model and passes it to
 * onPlayEpisode with the item's ids. The watched toggle also goes through the view model and shows
 * a toast.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi

internal class EpisodeItemContent(
    private val items: List<Any?>,
    private val currentItem: PlaylistItem,
    private val viewModel: DetailsViewModel,
    private val onPlayEpisode: (String, Int, String, Int) -> Unit,
    private val context: Context,
    private val tmdbBackdropUrlState: State<String?>,
    private val tmdbPosterUrlState: State<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if items holds anything other than EpisodeUi at this index.
        val episode = items[index] as EpisodeUi
        val episodeNum = episode.episodeNum ?: 0
        val episodeTitle = episode.title.ifBlank { stringResource(R.string.episode_n, episodeNum) }

        // The image falls back in order: episode image, TMDB backdrop, TMDB poster, then the
        // item's logo.
        EpisodeCard(
            episodeNum,
            episodeTitle,
            episode.season,
            episode.imageUrl ?: tmdbBackdropUrlState.value ?: tmdbPosterUrlState.value ?: currentItem.logoUrl,
            {
                val url = viewModel.buildEpisodeUrl(episode)
                // A null URL means the tap does nothing.
                if (url != null) {
                    // A null item id is passed as an empty string.
                    onPlayEpisode(url, currentItem.localId, currentItem.id ?: "", episode.id)
                }
            },
            episode.watched,
            episode.progress,
            {
                viewModel.toggleEpisodeWatched(episode)
                // The captured episode still holds the state from before the toggle
                val message = if (episode.watched) R.string.episode_unwatched else R.string.episode_watched
                Toast.makeText(context, context.getString(message), Toast.LENGTH_SHORT).show()
            }
        )
    }
}
