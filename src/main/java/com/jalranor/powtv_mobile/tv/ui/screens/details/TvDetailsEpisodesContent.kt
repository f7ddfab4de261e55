/*
 * Lays out the episodes section of a TV details screen: a title row with a watched-count badge, a
 * horizontally scrolling row of seasons, then a horizontally scrolling row of episodes. Every
 * input arrives as a State and is read during composition, so any change to seasons, selection,
 * episodes or the summary recomposes the section. Two LaunchedEffects pass the State objects and
 * each row's list state to the scroll helpers, restarting when the selected season or the list
 * contents change. Each lazy item is drawn by a factory that is invoked with the item scope and
 * index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi
import androidx.compose.ui.res.stringResource

@Composable
internal fun TvDetailsEpisodesContent(
    seasons: State<List<Int>>,
    selectedSeason: State<Int?>,
    viewModel: DetailsViewModel,
    resumeEpisodeId: State<Int?>,
    episodes: State<List<EpisodeUi>>,
    tmdbBackdropUrl: State<String?>,
    tmdbPosterUrl: State<String?>,
    currentItem: PlaylistItem,
    onPlayEpisode: (String, Int, String, Int) -> Unit,
    context: Context,
    episodesWatchedSummary: State<Pair<Int, Int>>
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SectionTitle(stringResource(R.string.episodes))

        val (episodesWatched, episodesTotal) = episodesWatchedSummary.value
        // The badge only appears once a total is known; a summary of (0, 0) shows no badge at all.
        if (episodesTotal > 0) {
            // Uses >= rather than ==, so a watched count above the total still counts as complete,
            // e.g. (12, 10) shows the check and "12/10".
            val isAllWatched = episodesWatched >= episodesTotal
            val color = if (isAllWatched) Color(0xFF4AE080) else TextSecondary

            Row(
                modifier = Modifier
                    .background(Color(if (isAllWatched) 0x1F4AE080 else 0x14FFFFFF), RoundedCornerShape(50))
                    .border(1.dp, color.copy(0.35f), RoundedCornerShape(50))
                    .padding(horizontal = 11.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // The icon has a null content description; screen readers get the count from the
                // text beside it.
                if (isAllWatched) Icon(
                    Icons.Default.Check,
                    null,
                    Modifier.size(13.dp),
                    tint = color
                )
                Text(
                    "$episodesWatched/$episodesTotal",
                    color = color,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
    Spacer(Modifier.height(10.dp))

    val seasonListState = rememberLazyListState()
    // Reading the values here, outside the effect, makes them the effect keys; the helper still
    // receives the State objects and reads whatever is current when it runs.
    val selectedSeasonValue = selectedSeason.value
    val seasonsList = seasons.value
    LaunchedEffect(selectedSeasonValue, seasonsList) {
        scrollToSelectedSeason(seasons, selectedSeason, seasonListState)
    }

    LazyRow(
        state = seasonListState,
        contentPadding = PaddingValues(horizontal = 64.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Duplicate season numbers are dropped because lazy list keys must be unique, e.g. [1, 1,
        // 2] gives two items keyed 1 and 2.
        val distinctSeasons = seasons.value.distinct()
        items(
            count = distinctSeasons.size,
            key = KeyOfItem({ it!! }, distinctSeasons),
            contentType = ContentTypeOfItem(NullContentType, distinctSeasons),
        ) { index ->
            SeasonItemContent(distinctSeasons, viewModel, selectedSeason)(this, index)
        }
    }

    Spacer(Modifier.height(8.dp))
    val episodeListState = rememberLazyListState()
    val selectedSeasonForEpisodeFocus = selectedSeason.value
    val episodesCount = episodes.value.size

    // Keyed on the episode count rather than the list itself, so a new list of the same size for
    // the same season does not trigger another scroll.
    LaunchedEffect(selectedSeasonForEpisodeFocus, episodesCount) {
        scrollToResumeEpisode(resumeEpisodeId, episodes, episodeListState)
    }
    LazyRow(
        state = episodeListState,
        contentPadding = PaddingValues(horizontal = 64.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        val episodeList = episodes.value
        items(
            count = episodeList.size,
            key = KeyOfItemAlt({ e -> (e as EpisodeUi).let { "${it.season}_${it.episodeNum}_${it.id}" } }, episodeList),
            contentType = ContentTypeOfItemAlt(NullContentTypeAlt, episodeList),
        ) { index ->
            EpisodeItemContent(
                episodeList,
                currentItem,
                viewModel,
                onPlayEpisode,
                context,
                tmdbBackdropUrl,
                tmdbPosterUrl
            )(this, index)
        }
    }
    // Bottom spacing below the episode row.
    Spacer(Modifier.height(44.dp))
}
