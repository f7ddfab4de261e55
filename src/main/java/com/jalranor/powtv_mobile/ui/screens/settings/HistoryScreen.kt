/*
 * Shows the watch history from HistoryViewModel, filtered by type, as a three-column poster grid,
 * a loading spinner or an empty notice. The items, the loading flag and the filter all come from
 * view-model flows. The only local state is whether the clear-all confirmation is open. Each
 * action is handed back to the view model (setFilter, removeFromHistory, clearAllHistory) or to
 * the player and the navigation controller, and the grid redraws when the flows next emit.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.components.EmptyState
import com.jalranor.powtv_mobile.ui.components.GlassIconButton
import com.jalranor.powtv_mobile.ui.components.GlassPillTabs
import com.jalranor.powtv_mobile.ui.components.GlassPosterCard
import com.jalranor.powtv_mobile.ui.components.GlassTopBar
import com.jalranor.powtv_mobile.ui.components.PowUi
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel

/**
 * Historique de visionnage : filtre par type, grille des titres vus (une chaîne se relance, un film
 * ou une série ouvre sa fiche), retrait d'un titre et effacement de tout l'historique.
 */
@Composable
fun HistoryScreen(
    navController: NavController,
    playerViewModel: GlobalPlayerViewModel,
    viewModel: HistoryViewModel = hiltViewModel(),
) {
    // History entries arrive from a StateFlow. The distinctBy below keeps the first entry for each
    // localId and drops later ones with the same id.
    val rawItems by viewModel.historyItems.collectAsState()
    // Les clés de la grille doivent être uniques.
    val items = remember(rawItems) { rawItems.distinctBy { it.localId } }
    // loading is read alongside the items; the when below shows the spinner whenever it is true,
    // even if entries are already loaded.
    val loading by viewModel.loading.collectAsState()
    val selectedType by viewModel.selectedType.collectAsState()
    // Plain remember keeps the dialog flag only for this composition, so it is not restored after
    // a configuration change.
    var showClearAllDialog by remember { mutableStateOf(false) }
    // filters and filterLabels are parallel lists, so a tab index picks the StreamType at the same
    // position, with null at index 0 meaning all types.
    val filters = listOf(null, StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES)
    val filterLabels = listOf(
        stringResource(R.string.all_categories),
        stringResource(R.string.channels),
        stringResource(R.string.movies_title),
        stringResource(R.string.series_title),
    )

    PremiumScreen {
        Column(modifier = Modifier.fillMaxSize()) {
            GlassTopBar(title = stringResource(R.string.history), onBack = { navController.popBackStack() }) {
                // The clear-all button is offered only when the deduplicated list has entries, so
                // an empty history shows no sweep button.
                if (items.isNotEmpty()) {
                    GlassIconButton(Icons.Default.DeleteSweep, stringResource(R.string.clear_all)) { showClearAllDialog = true }
                }
            }
            // A tapped tab index maps straight back into filters; tapping tab 3 calls
            // setFilter(StreamType.SERIES).
            GlassPillTabs(
                items = filterLabels,
                selectedIndex = filters.indexOf(selectedType),
                modifier = Modifier.padding(horizontal = 14.dp),
                onSelected = { viewModel.setFilter(filters[it]) },
            )
            // Order matters here: loading wins over empty, and the grid appears only once loading
            // is false and items is non-empty.
            when {
                loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = PowUi.accentRed) }
                items.isEmpty() -> EmptyState(
                    stringResource(R.string.no_history),
                    Icons.Default.History,
                    hint = stringResource(R.string.watch_content_to_appear),
                )
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 120.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each cell is a Box so the remove button can sit over the poster. localId
                    // keys the cell and identifies the entry for both playback and removal.
                    items(items, key = { it.localId }) { item ->
                        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f)) {
                            GlassPosterCard(
                                imageUrl = item.logoUrl ?: item.backdropUrl,
                                title = item.name,
                                modifier = Modifier.fillMaxSize(),
                                tmdbId = item.tmdbId,
                            ) {
                                // Live channels restart in the shared player; movies and series
                                // open their details page with "history" as the origin argument.
                                if (item.streamType == StreamType.LIVE) {
                                    playerViewModel.play(item.streamUrl, item.localId)
                                } else {
                                    navController.navigate(Screen.Details.createRoute(item.localId.toString(), item.streamType.name, "history"))
                                }
                            }
                            // The button is declared after the poster, so it draws on top in the
                            // top-end corner and takes taps there instead of the card. It removes
                            // one entry by localId, and the cell disappears when historyItems
                            // emits the shorter list.
                            IconButton(
                                onClick = { viewModel.removeFromHistory(item.localId) },
                                modifier = Modifier.align(Alignment.TopEnd),
                            ) {
                                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.delete), tint = PowUi.textPrimary)
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog sits outside the screen layout and is shown whenever the flag is set, which only
    // the sweep button does.
    if (showClearAllDialog) {
        // A dismiss request or Cancel only closes the dialog. Only the confirm button calls
        // clearAllHistory, and it then resets the flag so the dialog goes away.
        AlertDialog(
            onDismissRequest = { showClearAllDialog = false },
            title = { Text(stringResource(R.string.clear_history_question)) },
            text = { Text(stringResource(R.string.delete_all_history_confirm)) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearAllHistory(); showClearAllDialog = false }) {
                    Text(stringResource(R.string.delete), color = PowUi.accentRed)
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearAllDialog = false }) { Text(stringResource(R.string.cancel)) }
            },
        )
    }
}
