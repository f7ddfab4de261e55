/*
 * Builds the scrollable body of the TV details screen as one LazyColumn that takes the height left
 * in its parent Column. Every section goes in through itemGarderVisible, so each section is a
 * single lazy item. Sources appear exactly once, placed before or after the episodes depending on
 * the stream type. Cast, similar titles and cross-profile alternates appear only when their lists
 * are non-empty, and the info item always ends the list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi
import com.jalranor.powtv_mobile.ui.viewmodel.PersonUi
import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

/**
 * Liste défilante du body TV : occupe la hauteur restante de la `Column` parente et
 * enchaîne sources, saisons, casting, similaires, alternatives d'autres profils et infos.
 */
@Composable
internal fun ColumnScope.TvDetailsScreenColumnContent(
    listState: LazyListState,
    allSources: List<PlaylistItem>,
    currentItem: PlaylistItem,
    tmdbBackdropUrl: State<String?>,
    tmdbPosterUrl: State<String?>,
    viewModel: DetailsViewModel,
    seasons: State<List<Int>>,
    episodesWatchedSummary: State<Pair<Int, Int>>,
    selectedSeason: State<Int?>,
    episodes: State<List<EpisodeUi>>,
    resumeEpisodeId: State<Int?>,
    onPlayEpisode: (String, Int, String, Int) -> Unit,
    context: Context,
    tmdbCast: State<List<PersonUi>>,
    tmdbSimilar: State<List<SimilarUi>>,
    onItemClick: (Int, StreamType) -> Unit,
    crossProfileAlternates: State<List<DetailsViewModel.CrossProfileAlternate>>,
) {
    // weight(1f) is why this is a ColumnScope extension: the list fills the space its siblings
    // leave instead of measuring all its items.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            // Ne consomme aucune touche : le focus suit son parcours natif.
            .onPreviewKeyEvent(KeyEventNotConsumed)
        ,
        state = listState,
        contentPadding = PaddingValues(top = 12.dp, bottom = 48.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        userScrollEnabled = true,
    ) {
        // Section "Sources" : avant les saisons pour un film, après pour une série.
        val renderSources: LazyListScope.() -> Unit = {
            itemGarderVisible {
                // The value returned by SourcesSectionContent is called with the current item
                // scope as its argument.
                SourcesSectionContent(allSources, currentItem, tmdbBackdropUrl, tmdbPosterUrl, viewModel)(this)
            }
        }

        // This check and the series check below are exact opposites, so exactly one renderSources
        // call runs. A movie gets sources first, and a series gets them after its episodes.
        if (currentItem.streamType != StreamType.SERIES) {
            renderSources()
        }

        // A series whose seasons list is empty gets no episodes item, so its sources section comes
        // straight after the list's top padding.
        if (currentItem.streamType == StreamType.SERIES && seasons.value.isNotEmpty()) {
            itemGarderVisible {
                TvDetailsEpisodesContent(
                    seasons,
                    selectedSeason,
                    viewModel,
                    resumeEpisodeId,
                    episodes,
                    tmdbBackdropUrl,
                    tmdbPosterUrl,
                    currentItem,
                    onPlayEpisode,
                    context,
                    episodesWatchedSummary,
                )
            }
        }

        if (currentItem.streamType == StreamType.SERIES) {
            renderSources()
        }

        // Each of these sections is added only when its list is non-empty, so an empty cast,
        // similar or alternates list leaves no item behind.
        if (tmdbCast.value.isNotEmpty()) {
            itemGarderVisible { with(CastSectionContent(tmdbCast)) { invoke() } }
        }
        if (tmdbSimilar.value.isNotEmpty()) {
            itemGarderVisible { with(SimilarSectionContent(tmdbSimilar, onItemClick)) { invoke() } }
        }
        if (crossProfileAlternates.value.isNotEmpty()) {
            itemGarderVisible { with(TvDetailsOtherSourcesItem(crossProfileAlternates, viewModel)) { Content() } }
        }

        // Added unconditionally, so the list always ends with the info item and is never empty.
        itemGarderVisible { ItemInfoContent(currentItem)(this) }
    }
}
