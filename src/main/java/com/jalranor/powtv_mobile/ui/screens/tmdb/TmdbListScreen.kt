/*
 * Shows one TMDB-backed list as a three-column poster grid, reading title, loading, error and
 * items from a Hilt-provided TmdbListViewModel. Each state flow is collected into Compose state,
 * so any new emission recomposes the screen. A single when picks one of three bodies: a skeleton
 * grid, a centered error message, or the real poster grid. Tapping a poster navigates to the
 * details route for that item, and a long press is delegated to traktLongPress.
 */
package com.jalranor.powtv_mobile.ui.screens.tmdb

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
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.components.GlassPosterCard
import com.jalranor.powtv_mobile.ui.components.GlassTopBar
import com.jalranor.powtv_mobile.ui.components.PowUi
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.navigation.Screen

/**
 * The view model defaults to the Hilt instance for the current navigation entry, so callers
 * normally pass only the NavController.
 */
@Composable
fun TmdbListScreen(
    navController: NavController,
    model: TmdbListViewModel = hiltViewModel(),
) {
    // These four collections are the screen's only inputs from the view model.
    val title by model.title.collectAsState()
    val loading by model.loading.collectAsState()
    val error by model.error.collectAsState()
    val items by model.items.collectAsState()
    // Known list titles are shown through localized string resources
    val displayTitle = when (title) {
        "Films \u00e0 la une" -> stringResource(R.string.featured_movies)
        "S\u00e9ries \u00e0 la une" -> stringResource(R.string.featured_series)
        "Films tendances de la semaine" -> stringResource(R.string.trending_movies_week)
        "S\u00e9ries tendances de la semaine" -> stringResource(R.string.trending_series)
        "Films" -> stringResource(R.string.movies_title)
        "S\u00e9ries" -> stringResource(R.string.series_title)
        else -> title
    }

    PremiumScreen {
        Column(modifier = Modifier.fillMaxSize()) {
            GlassTopBar(title = displayTitle, onBack = { navController.popBackStack() })
            // Branch order matters. Placeholders and the error show only while the list is empty,
            // so items already loaded stay visible during a later reload or after an error.
            when {
                // The skeleton grid uses the same columns, padding and spacing as the real grid,
                // so the layout does not jump when data arrives. Scrolling is off because it only
                // holds fixed placeholders.
                loading && items.isEmpty() -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 14.dp, bottom = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    userScrollEnabled = false,
                ) {
                    addPlaceholderItems()
                }

                // A null or blank error falls through to the else branch, which with no items
                // draws an empty grid.
                !error.isNullOrBlank() && items.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = error.orEmpty(), color = PowUi.textSecond)
                }

                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxSize()
                        .windowInsetsPadding(WindowInsets.navigationBars),
                    contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 14.dp, bottom = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keys come from itemKey, and lazy grids reject duplicate keys. Two items with
                    // the same type and localId cannot both be shown.
                    items(items.size, key = { index -> itemKey(items[index]) }) { index ->
                        val item = items[index]
                        GlassPosterCard(
                            imageUrl = item.posterUrl,
                            title = item.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(2f / 3f),
                            onLongClick = traktLongPress(
                                tmdbId = null,
                                isMovie = item.type == StreamType.MOVIE,
                                title = item.title,
                                localId = item.localId,
                            ),
                            onClick = remember(navController, item) {
                                {
                                    // The route is built from localId as a string, the enum name
                                    // of the item's type, and the fixed source tag "tmdb_list".
                                    // Remembering this lambda keyed on navController and item
                                    // keeps the same instance across recompositions until one of
                                    // those changes.
                                    navController.navigate(Screen.Details.createRoute(item.localId.toString(), item.type.name, "tmdb_list"))
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * The key joins the type's string form and localId with a dash. For example, a MOVIE with localId
 * 42 gives "MOVIE-42", assuming StreamType keeps the enum's default toString.
 */
private fun itemKey(item: TmdbListItem): String = "${item.type}-${item.localId}"

/**
 * Adds 12 placeholder cells, which make four rows in the three-column grid. Every cell shares one
 * item content lambda.
 */
private fun LazyGridScope.addPlaceholderItems() {
    items(12, itemContent = TmdbListScreenSingletons.lambda1)
}
