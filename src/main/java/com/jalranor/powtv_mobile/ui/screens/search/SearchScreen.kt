/*
 * Builds the search tab from three view-model flows: the query, the raw results and the type
 * filter. Typing and the clear button both go through onSearchQueryChanged, and a pill tab goes
 * through onFilterSelected. The screen then redraws from whatever the flows emit, so it keeps no
 * search state of its own. Results are deduplicated before display, then shown as a prompt, an
 * empty notice or a three-column poster grid. A tap either starts playback through the shared
 * player view model or navigates to the details route.
 */
package com.jalranor.powtv_mobile.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.components.EmptyState
import com.jalranor.powtv_mobile.ui.components.GlassPillTabs
import com.jalranor.powtv_mobile.ui.components.GlassPosterCard
import com.jalranor.powtv_mobile.ui.components.PowUi
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel

/**
 * Onglet Recherche : champ de saisie, filtre par type (tout, chaînes, films, séries) et grille des
 * résultats. Une chaîne se lance dans le lecteur, un film ou une série ouvre sa fiche.
 */
@Composable
fun SearchScreen(
    navController: NavController,
    playerViewModel: GlobalPlayerViewModel,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    // Each value is read from a StateFlow, and every new emission recomposes the screen with the
    // latest query, results and filter.
    val query by viewModel.searchQuery.collectAsState()
    val rawResults by viewModel.searchResults.collectAsState()
    val filter by viewModel.selectedFilter.collectAsState()
    // Les clés de la grille doivent être uniques.
    val results = remember(rawResults) { rawResults.distinctBy { it.localId } }
    // filters and filterLabels are parallel lists, so a tab index picks the StreamType at the same
    // position; index 0 (null) means all types, and index 2 gives StreamType.MOVIE.
    val filters = listOf(null, StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES)
    val filterLabels = listOf(
        stringResource(R.string.search_all),
        stringResource(R.string.live_tv),
        stringResource(R.string.movies_title),
        stringResource(R.string.series_title),
    )

    // Everything below, including the grid, is laid out inside a single column padded below the
    // status bar.
    PremiumScreen {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 14.dp)) {
            Text(
                text = stringResource(R.string.search),
                modifier = Modifier.padding(top = 12.dp, bottom = 12.dp),
                color = PowUi.textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            // The field shows query straight from the view model, so each keystroke passes through
            // onSearchQueryChanged and the text on screen changes only when searchQuery emits it
            // back.
            OutlinedTextField(
                value = query,
                onValueChange = { viewModel.onSearchQueryChanged(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.search_placeholder), color = PowUi.textSecond) },
                leadingIcon = { Icon(Icons.Default.Search, stringResource(R.string.search), tint = PowUi.textSecond) },
                trailingIcon = if (query.isNotEmpty()) {
                    {
                        // Clearing uses the same entry point as typing, with an empty string. The
                        // icon exists only while query is non-empty, because trailingIcon is null
                        // otherwise.
                        IconButton(onClick = { viewModel.onSearchQueryChanged("") }) {
                            Icon(Icons.Default.Close, stringResource(R.string.cancel), tint = PowUi.textSecond)
                        }
                    }
                } else null,
                singleLine = true,
                shape = PowGlass.shape,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = PowUi.textPrimary,
                    unfocusedTextColor = PowUi.textPrimary,
                    focusedContainerColor = PowGlass.fillSubtle,
                    unfocusedContainerColor = PowGlass.fillSubtle,
                    focusedBorderColor = PowUi.accentRed,
                    unfocusedBorderColor = PowGlass.borderHair,
                    cursorColor = PowUi.accentRed,
                ),
            )
            // indexOf returns -1 for a filter that is not in filters, and coerceAtLeast(0) turns
            // that into 0, so such a value highlights the All tab. A tap maps its index back into
            // filters; tab 1 sends StreamType.LIVE.
            GlassPillTabs(
                items = filterLabels,
                selectedIndex = filters.indexOf(filter).coerceAtLeast(0),
                modifier = Modifier.padding(vertical = 12.dp),
            ) { index -> viewModel.onFilterSelected(filters[index]) }

            when {
                // Sans saisie, l'invite reste affichée même si d'anciens résultats sont gardés.
                query.isBlank() -> EmptyState(stringResource(R.string.search_movie_series_channel), Icons.Default.Search)
                // This is checked after the blank test, so the no-result notice appears only when
                // a non-blank query has no results left after deduplication.
                results.isEmpty() -> EmptyState(stringResource(R.string.no_result_found), Icons.Default.Close)
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 4.dp, bottom = 120.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // localId serves both as the grid key and as the id used on tap, so for each
                    // localId the first result kept by distinctBy is the one shown and acted on.
                    items(results, key = { it.localId }) { item ->
                        GlassPosterCard(
                            imageUrl = item.logoUrl ?: item.backdropUrl,
                            title = item.name,
                            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f),
                            tmdbId = item.tmdbId,
                            onLongClick = traktLongPress(item),
                        ) {
                            // Live channels play in place through the shared player view model;
                            // every other stream type leaves this screen for its details page.
                            if (item.streamType == StreamType.LIVE) {
                                playerViewModel.play(item.streamUrl, item.localId)
                            } else {
                                // The route carries the id as text, the type as its enum name and
                                // "search" as the origin argument.
                                navController.navigate(Screen.Details.createRoute(item.localId.toString(), item.streamType.name, "search"))
                            }
                        }
                    }
                }
            }
        }
    }
}
