/*
 * Shows a TV series catalogue: a column of categories beside a four-column poster grid, with a
 * sort button that opens a popup list of sort options. Categories, the selected category, series,
 * playback progress and sort order are collected from SeriesViewModel as Compose state. Several
 * effects coordinate scrolling and focus. A category change clears the remembered click and
 * scrolls to that category's saved position, or to the top. A lifecycle observer flags a focus
 * restore on resume, and a later effect scrolls to the clicked card and focuses it. While no
 * categories exist, a spinner shows for 12 seconds, then an empty-catalogue message.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.screens.movies.AccentRed
import com.jalranor.powtv_mobile.tv.ui.screens.movies.SORT_OPTIONS
import com.jalranor.powtv_mobile.tv.ui.screens.movies.translateCategoryTv
import com.jalranor.powtv_mobile.tv.ui.screens.movies.translateSortOption
import com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Séries par catégorie : volet des catégories à gauche, grille de 4 affiches à droite, tri par le
 * bouton en haut à droite. La grille charge la page suivante à l'approche de la fin et retrouve,
 * au retour d'une fiche, la position et la carte cliquée.
 */
@Composable
fun TvSeriesScreen(
    onSeriesClicked: (Int) -> Unit,
    viewModel: SeriesViewModel = hiltViewModel()
) {
    // The State objects are kept alongside the delegated values. Helpers and launched lambdas that
    // receive them read `.value` when they run, so they see the current category list and
    // selection, not a value captured at this composition.
    val categoriesState = viewModel.categories.collectAsState()
    val categories by categoriesState
    val selectedCategoryState = viewModel.selectedCategory.collectAsState()
    val selectedCategory by selectedCategoryState
    val rawSeries by viewModel.series.collectAsState()
    // Grid keys are localId, so one entry per localId.
    val series = remember(rawSeries) { rawSeries.distinctBy { it.localId } }
    // Passed down as a State so each card reads the current progress map itself.
    val playbackProgressState = viewModel.playbackProgress.collectAsState()
    val sortOrder by viewModel.sortOrder.collectAsState()

    val gridState = rememberLazyGridState()
    val categoryListState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // firstItemFocusRequester is the target when the right key leaves the category list.
    // clickedItemFocusRequester is the one the resume effect below asks to take focus.
    val firstItemFocusRequester = remember { FocusRequester() }
    val clickedItemFocusRequester = remember { FocusRequester() }
    val sortButtonFocusRequester = remember { FocusRequester() }
    val categoryListFocusRequester = remember { FocusRequester() }

    // Wraps the suspend helper in the screen's coroutine scope. Key handlers and item content can
    // then call it as a plain function to move focus back to the highlighted category.
    val focusSelectedCategory: () -> Unit = {
        scope.launch {
            focusSelectedCategory(categoryListState, categoriesState, selectedCategoryState, categoryListFocusRequester)
        }
    }

    // rememberSaveable keeps the clicked index across activity recreation while a detail screen is
    // open. The value -1 means no card is remembered.
    val lastClickedItemIndexState = rememberSaveable { mutableStateOf(-1) }
    var focusRestorePending by remember { mutableStateOf(false) }
    val showSortMenu = remember { mutableStateOf(false) }
    // indexOf returns -1 for an order missing from SORT_OPTIONS, so the value is clamped to 0. The
    // remember initializer runs only once, which is why the next line resyncs the index whenever
    // sortOrder changes.
    val sortFocusedIndex = remember { mutableStateOf(SORT_OPTIONS.indexOf(sortOrder).coerceAtLeast(0)) }
    LaunchedEffect(sortOrder) { sortFocusedIndex.value = SORT_OPTIONS.indexOf(sortOrder).coerceAtLeast(0) }

    // Restaure la position mémorisée de la catégorie (ou revient en haut) quand elle change.
    var lastSelectedCategory by remember { mutableStateOf(selectedCategory) }
    // A non-null value means a category switch still owes a scroll. It is consumed by the effect
    // below once items exist.
    var pendingScrollCategory by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(selectedCategory) {
        // On first composition both values are equal, so returning to an existing screen keeps its
        // click index and scroll. Only a real switch resets them.
        if (selectedCategory != lastSelectedCategory) {
            lastSelectedCategory = selectedCategory
            lastClickedItemIndexState.value = -1
            pendingScrollCategory = selectedCategory
        }
    }
    // Keyed on series.size, so the effect runs again when the first page arrives and after every
    // page load.
    LaunchedEffect(series.size, pendingScrollCategory, selectedCategory) {
        if (series.isEmpty()) return@LaunchedEffect
        // With no pending switch, the target is the current category. A saved snapshot is then
        // reapplied on each size change, while the scroll to the top happens only after a switch.
        val toRestore = pendingScrollCategory ?: selectedCategory
        if (toRestore != selectedCategory) return@LaunchedEffect
        val snapshot = viewModel.getSavedScrollPosition(toRestore)
        runCatching {
            if (snapshot != null) {
                // The snapshot holds an item index and a pixel offset. The index is clamped to the
                // loaded range; for example, a saved 40 with 25 items loaded becomes 24. The
                // emptiness check above guarantees the upper bound is at least 0.
                gridState.scrollToItem(snapshot.first.coerceIn(0, series.size - 1), snapshot.second)
            } else if (pendingScrollCategory != null) {
                gridState.scrollToItem(0)
            }
        }.onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }
        pendingScrollCategory = null
    }

    // Page suivante à 12 cartes de la fin.
    LaunchedEffect(gridState, series) {
        // Emits the index of the last visible cell, or -1 when nothing is laid out. Keying the
        // effect on series rebuilds the collector around the new list after each load.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect(LoadMoreCollector(series, viewModel))
    }

    // Au retour (ON_RESUME) après un clic, redonne le focus à la carte cliquée.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner gets a fresh observer. The returned object is what
    // Compose invokes when the effect leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && lastClickedItemIndexState.value >= 0) {
                // The observer only sets a flag: it runs outside composition and cannot suspend,
                // so the scroll and focus work happens in the effect below.
                focusRestorePending = true
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // Also keyed on series.size. A resume that happens before the list reloads waits until items
    // exist instead of giving up.
    LaunchedEffect(focusRestorePending, series.size) {
        if (!focusRestorePending || series.isEmpty()) return@LaunchedEffect
        val target = lastClickedItemIndexState.value
        if (target in series.indices) {
            val first = gridState.firstVisibleItemIndex
            // The grid scrolls only when the target lies outside first..first+16. For example,
            // with first at 8, target 30 scrolls (30 > 24), while target 20 does not.
            if (target < first || target > first + 16) gridState.scrollToItem(target, 0)
            // The short wait gives the target card time to compose and attach its requester.
            // requestFocus throws when no node is attached yet, so the call is wrapped.
            delay(80)
            runCatching { clickedItemFocusRequester.requestFocus() }
        }
        // The flag is cleared even when the index is out of range, so a stale index is not retried
        // on every size change.
        focusRestorePending = false
    }

    var showEmptyMessage by remember { mutableStateOf(false) }
    // The effect restarts whenever the category list changes. If categories arrive during the
    // 12-second wait, the coroutine is cancelled and the message never appears.
    LaunchedEffect(categories) {
        showEmptyMessage = false
        if (categories.isEmpty()) {
            delay(12000)
            showEmptyMessage = true
        }
    }

    // Nothing else is laid out until categories exist. The early return at the end of this block
    // skips the whole layout below.
    if (categories.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (showEmptyMessage) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.nothing_to_load), color = Color.White, fontSize = 16.sp)
                    Spacer(Modifier.height(10.dp))
                    Text(
                        stringResource(R.string.catalog_missing_hint),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(0.6f)
                    )
                }
            } else {
                CircularProgressIndicator(color = AccentRed)
            }
        }
        return
    }

    Row(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Volet des catégories
        Column(
            modifier = Modifier
                .width(240.dp)
                .fillMaxHeight()
                .background(Color.Black.copy(alpha = 0.92f))
                .padding(start = 32.dp, top = 24.dp, end = 16.dp)
        ) {
            Text(
                stringResource(R.string.categories),
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(bottom = 24.dp)
            )
            // Lazy list keys must be unique. Duplicate category names would otherwise give two
            // items the same key, which makes the lazy layout throw.
            val distinctCategories = categories.distinct()
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .onPreviewKeyEvent(RightKeyToFirstItemHandler(series, scope, gridState, firstItemFocusRequester)),
                state = categoryListState,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(bottom = 32.dp)
            ) {
                // Each category item is keyed by its own name, so focus and item state follow the
                // category when the list changes.
                items(
                    count = distinctCategories.size,
                    key = KeyedItemAt({ it!! }, distinctCategories),
                    contentType = ContentTypeAt(NoItemKey, distinctCategories),
                ) { index ->
                    CategoryButton(distinctCategories, index, categoryListFocusRequester, viewModel, selectedCategoryState)
                }
            }
        }
        // Grille
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().padding(start = 24.dp, top = 24.dp, end = 32.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    translateCategoryTv(selectedCategory),
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.weight(1f).padding(end = 16.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Box {
                    // Before opening, the menu highlight is reset to the active sort option, so it
                    // never starts on a stale row.
                    Button(
                        onClick = {
                            sortFocusedIndex.value = SORT_OPTIONS.indexOf(sortOrder).coerceAtLeast(0)
                            showSortMenu.value = !showSortMenu.value
                        },
                        modifier = Modifier
                            .focusRequester(sortButtonFocusRequester)
                            .onPreviewKeyEvent(SortMenuKeyHandler(this, viewModel, categoryListFocusRequester, showSortMenu, sortFocusedIndex)),
                        colors = ButtonDefaults.colors(
                            containerColor = Color.White.copy(alpha = 0.10f),
                            contentColor = Color.White,
                            focusedContainerColor = AccentRed,
                            focusedContentColor = Color.White
                        ),
                        shape = ButtonDefaults.shape(RoundedCornerShape(50.dp))
                    ) {
                        Text("⇅  ${translateSortOption(sortOrder)}", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    }
                    if (showSortMenu.value) {
                        // focusable = false leaves focus on the sort button, so its preview key
                        // handler keeps receiving the D-pad. The rows below have no focus of their
                        // own and are highlighted from sortFocusedIndex.
                        Popup(alignment = Alignment.TopEnd, properties = PopupProperties(focusable = false)) {
                            Column(
                                modifier = Modifier
                                    .padding(top = 4.dp)
                                    .background(Color.Black.copy(alpha = 0.80f), RoundedCornerShape(12.dp))
                                    .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(12.dp))
                                    .padding(8.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                SORT_OPTIONS.forEachIndexed { index, option ->
                                    val isSelected = option == sortOrder
                                    val isFocused = index == sortFocusedIndex.value
                                    Box(
                                        modifier = Modifier
                                            .width(200.dp)
                                            .background(
                                                when {
                                                    // The highlighted row takes precedence over the
                                                    // active one. When both apply to the same row, it
                                                    // gets the stronger background.
                                                    isFocused -> AccentRed.copy(alpha = 0.30f)
                                                    isSelected -> AccentRed.copy(alpha = 0.12f)
                                                    else -> Color.Transparent
                                                },
                                                RoundedCornerShape(8.dp)
                                            )
                                            .padding(horizontal = 16.dp, vertical = 12.dp)
                                    ) {
                                        Text(
                                            translateSortOption(option),
                                            color = when {
                                                isFocused -> Color.White
                                                isSelected -> AccentRed
                                                else -> Color(0xFFB3B3B3)
                                            },
                                            fontSize = 14.sp,
                                            fontWeight = if (isSelected || isFocused) FontWeight.Bold else FontWeight.Normal
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Text(
                stringResource(R.string.sort_by, translateSortOption(sortOrder)),
                color = Color(0xFF555565),
                fontSize = 11.sp,
                modifier = Modifier.padding(bottom = 12.dp)
            )
            // The grid-level handler gets the category lambda, the sort menu flag and the sort
            // button requester. This lets keys pressed on a card send focus back to the categories
            // or up to the sort button.
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                state = gridState,
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                contentPadding = PaddingValues(top = 12.dp, bottom = 48.dp, start = 12.dp, end = 12.dp),
                modifier = Modifier
                    .fillMaxSize()
                    .onPreviewKeyEvent(SortButtonKeyHandler(focusSelectedCategory, gridState, scope, showSortMenu, sortButtonFocusRequester))
            ) {
                items(
                    count = series.size,
                    key = KeyedIndexedItemAt({ _, item -> (item as PlaylistItem).localId }, series),
                    contentType = TvSeriesItemKey(series),
                ) { index ->
                    TvSeriesItemContent(
                        series,
                        focusSelectedCategory,
                        firstItemFocusRequester,
                        clickedItemFocusRequester,
                        lastClickedItemIndexState,
                        viewModel,
                        selectedCategoryState,
                        gridState,
                        onSeriesClicked,
                        playbackProgressState,
                    )(this, index)
                }
            }
        }
    }
}
