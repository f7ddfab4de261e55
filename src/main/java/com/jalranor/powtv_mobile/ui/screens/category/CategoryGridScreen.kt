/*
 * Shows one category as a paged three-column poster grid, reading title, loading, error, items and
 * sort order from CategoryGridViewModel state flows. A sort menu in the top bar passes one of
 * three fixed keys to setSortOrder, and an effect that watches the scroll position calls loadMore
 * as the user nears the end. The body shows a spinner, an error, an empty message or the grid,
 * depending on loading, error and whether items is empty. Tapping a poster opens the details route
 * with the item's id, its stream type and the "category_grid" source tag.
 */
package com.jalranor.powtv_mobile.ui.screens.category

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.core.R as CoreR
import com.jalranor.powtv_mobile.ui.components.GlassIconButton
import com.jalranor.powtv_mobile.ui.components.GlassPosterCard
import com.jalranor.powtv_mobile.ui.components.GlassTopBar
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.components.PowUi
import com.jalranor.powtv_mobile.ui.utils.StaggeredListItem

/**
 * Owns no data of its own; only the sort menu's open flag lives here, and everything else comes
 * from the view model.
 */
@Composable
fun CategoryGridScreen(navController: NavController, viewModel: CategoryGridViewModel = hiltViewModel()) {
    val title by viewModel.title.collectAsState()
    // Translate known category-grid titles; pass anything else through unchanged.
    val translatedTitle = when (title) {
        "Tous les films"   -> stringResource(R.string.all_movies)
        "Toutes les séries" -> stringResource(R.string.all_series)
        "Tout le Live"     -> stringResource(R.string.all_live)
        "Trending movies"  -> stringResource(R.string.trending_movies)
        "Trending series"  -> stringResource(R.string.trending_series)
        "Featured movies"  -> stringResource(R.string.featured_movies)
        "Featured series"  -> stringResource(R.string.featured_series)
        "All"              -> stringResource(R.string.all)
        "Toutes"           -> stringResource(R.string.all)
        else               -> title
    }
    // Each collectAsState recomposes the screen when its flow emits, so the when block below
    // always sees the latest loading, error and item values together.
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val items by viewModel.items.collectAsState()
    val sortOrder by viewModel.sortOrder.collectAsState()

    // Uses remember, not rememberSaveable, so an open menu closes again after a configuration
    // change.
    var showSortMenu by remember { mutableStateOf(false) }
    // These raw keys are what gets passed to setSortOrder and compared with sortOrder for
    // highlighting, so sortOrder must hold one of these exact strings for a menu entry to show as
    // selected.
    val sortOptions = listOf("Date d'ajout", "Nom", "Note")
    // Localised labels for the sort keys.
    val sortAddedLabel  = stringResource(CoreR.string.sort_added)
    val sortNameLabel = stringResource(CoreR.string.sort_name)
    val sortRatingLabel = stringResource(CoreR.string.sort_rating)
    // Maps a sort key to its label; an unknown key is returned as is, so the button's description
    // then shows the raw value.
    fun translateSortOption(key: String) = when (key) {
        "Date d'ajout" -> sortAddedLabel
        "Nom"          -> sortNameLabel
        "Note"         -> sortRatingLabel
        else           -> key
    }

    // Shared by the pagination effect, which reads its layout info, and by the grid, which drives
    // it.
    val gridState = rememberLazyGridState()

    // Trigger pagination when within 3 rows of end
    LaunchedEffect(gridState, items.size) {
        // The 9 is three columns times three rows, so it matches the three-row threshold. Keying
        // the effect on items.size restarts the collector after each page arrives. snapshotFlow
        // emits the current index on start, so the check reruns at once. For example, with 30
        // items, a last visible index of 21 gives 21 + 9 = 30, which triggers loadMore.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { lastVisible ->
                if (items.size > 0 && lastVisible + 9 >= items.size) {
                    // snapshotFlow only emits when the index changes, so this runs once for each
                    // new last-visible index inside the threshold, not once per page.
                    viewModel.loadMore()
                }
            }
    }

    PremiumScreen {
        Column(Modifier.fillMaxSize()) {
            // Back leaves the screen by popping the navigation stack; the sort controls sit in the
            // bar's trailing slot.
            GlassTopBar(title = translatedTitle, onBack = { navController.popBackStack() }) {
                // The Box makes the button the anchor, so the dropdown opens next to it.
                Box {
                    GlassIconButton(
                        icon = Icons.AutoMirrored.Filled.Sort,
                        contentDescription = stringResource(R.string.sort_by, translateSortOption(sortOrder))
                    ) { showSortMenu = true }
                    DropdownMenu(
                        expanded = showSortMenu,
                        onDismissRequest = { showSortMenu = false },
                        containerColor = PowGlass.dialogBg
                    ) {
                        sortOptions.forEach { option ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        translateSortOption(option),
                                        color = if (sortOrder == option) PowUi.accentRed else PowUi.textPrimary,
                                        fontWeight = if (sortOrder == option) FontWeight.Bold else FontWeight.Normal
                                    )
                                },
                                onClick = { viewModel.setSortOrder(option); showSortMenu = false },
                                colors = MenuDefaults.itemColors()
                            )
                        }
                    }
                }
            }

            when {
                // Branch order matters: placeholders show only while the list is empty, so with 20
                // items and loading true the grid stays visible during a page load. An error wins
                // over the empty message.
                loading && items.isEmpty() -> Centered { CircularProgressIndicator(color = PowUi.accentRed) }
                !error.isNullOrBlank() && items.isEmpty() -> Centered { Text(error.orEmpty(), color = PowUi.textSecond) }
                !loading && items.isEmpty() -> Centered { Text(stringResource(R.string.no_content_available), color = PowUi.textSecond) }
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxSize()
                        .windowInsetsPadding(WindowInsets.navigationBars),
                    state = gridState,
                    contentPadding = PaddingValues(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keying on localId keeps each cell's identity across sort changes and
                    // appended pages. Compose rejects duplicate keys, so localIds must be unique
                    // within the list.
                    items(items.size, key = { items[it].localId }) { idx ->
                        val item = items[idx]
                        // The index drives the staggered entry animation, so later cells can
                        // appear after earlier ones.
                        StaggeredListItem(index = idx) {
                            // Fixes every cell to a 2:3 portrait shape, so the height follows the
                            // column width.
                            Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f), Alignment.TopStart) {
                                // Uses logoUrl first and falls back to backdropUrl when it is
                                // null.
                                GlassPosterCard(
                                    imageUrl = item.logoUrl ?: item.backdropUrl,
                                    title = item.name,
                                    modifier = Modifier.fillMaxSize(),
                                    tmdbId = item.tmdbId,
                                    onLongClick = traktLongPress(item)
                                ) {
                                    // The id is sent as a string along with the stream type's enum
                                    // name, and the last argument tells the details screen it was
                                    // opened from this grid.
                                    navController.navigate(
                                        Screen.Details.createRoute(
                                            item.localId.toString(),
                                            item.streamType.name,
                                            "category_grid"
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fills all the space and centres its content; the spinner, error and empty-state branches share
 * it.
 */
@Composable
private fun Centered(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
}
