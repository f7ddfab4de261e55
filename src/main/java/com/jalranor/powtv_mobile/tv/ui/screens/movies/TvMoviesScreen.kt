/*
 * Renders the TV movie browser: a category side panel, a header with a sort button and popup menu,
 * and a four-column poster grid, all driven by StateFlows from MoviesViewModel. Category and sort
 * keys are fixed French strings, and the two translate helpers map them to localized labels only
 * for display. The screen stores a grid scroll position per category in the view model and
 * restores it once that category's movies arrive. When the lifecycle resumes, focus goes back to
 * the last clicked card. Key handling for the side panel, sort button and grid is passed to
 * handler objects that receive State holders, so they read and write the values this composition
 * observes.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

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
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Internal rather than private, so other files in the same module can reuse this accent colour;
 * the remaining colours stay local to this screen.
 */
internal val AccentRed      = Color(0xFFE50914)
private val TextPrimary    = Color(0xFFFFFFFF)
private val TextSecondary  = Color(0xFFB3B3B3)
private val TextMuted      = Color(0xFF555565)
private val SurfaceBorder  = Color(0x33FFFFFF)

/**
 * Maps the fixed category keys emitted by the view model to localized labels. Any other value,
 * such as a provider category name, is shown unchanged, so only these exact spellings, accents
 * included, get translated.
 */
@Composable
fun translateCategoryTv(category: String): String = when (category) {
    "All"                -> stringResource(R.string.search_all)
    "Favoris"            -> stringResource(R.string.favorites)
    "Reprendre"          -> stringResource(R.string.resume)
    "Trakt liste"        -> stringResource(R.string.trakt_my_list)
    "Trakt historique"   -> stringResource(R.string.trakt_history)
    "Liste Personnel"    -> stringResource(R.string.personal_list)
    "Récemment regardé"  -> stringResource(R.string.recently_watched)
    else                 -> category
}

/**
 * These strings are the sort keys themselves: sortOrder is compared against them and
 * setSortOrder-style calls receive them, so renaming one would break the match with
 * translateSortOption and the indexOf lookups below.
 */
internal val SORT_OPTIONS = listOf("Date d'ajout", "Nom", "Note")

@Composable
fun translateSortOption(option: String): String = when (option) {
    "Date d'ajout" -> stringResource(R.string.date_added)
    "Nom"          -> stringResource(R.string.name)
    "Note"         -> stringResource(R.string.rating)
    else           -> option
}

@Composable
fun TvMoviesScreen(
    onMovieClicked: (Int) -> Unit,
    viewModel: MoviesViewModel = hiltViewModel()
) {
    // The State objects are kept, not just the delegated values, because focusSelectedCategory and
    // the item lambdas need a holder that always returns the current value when they run later.
    val categoriesState = viewModel.categories.collectAsState()
    val categories      by categoriesState
    val selectedCategoryState = viewModel.selectedCategory.collectAsState()
    val selectedCategory by selectedCategoryState
    val rawMovies       by viewModel.movies.collectAsState()
    // Lazy lists require unique keys, and the grid keys items by localId, so duplicates are
    // dropped here. The first occurrence wins, and the work is redone only when the emitted list
    // instance changes.
    val movies = remember(rawMovies) { rawMovies.distinctBy { it.localId } }
    val playbackProgressState = viewModel.playbackProgress.collectAsState()
    val sortOrder       by viewModel.sortOrder.collectAsState()

    val gridState         = rememberLazyGridState()
    val categoryListState = rememberLazyListState()
    val coroutineScope    = rememberCoroutineScope()

    // firstFocusRequester is the grid's entry point from the side panel, sortRequester the sort
    // button, and catRequester the selected category row. All three are remembered so the same
    // instances survive recomposition.
    val firstFocusRequester = remember { FocusRequester() }
    val sortRequester  = remember { FocusRequester() }
    val catRequester   = remember { FocusRequester() }

    // Ramène le focus sur la catégorie sélectionnée dans le volet latéral
    val focusSelectedCategory: () -> Unit = {
        coroutineScope.launch {
            // Runs in a coroutine because bringing the selected row into view may need to scroll
            // the category list before focus can be requested on it.
            focusSelectedCategory(categoryListState, categoriesState, selectedCategoryState, catRequester)
        }
    }

    // Mémorise l'index de la dernière carte cliquée
    val lastClickedItemIndexState = rememberSaveable { mutableStateOf(-1) }
    // Saveable, so the index survives configuration changes and process recreation; -1 means no
    // card to restore focus to.
    var lastClickedItemIndex by lastClickedItemIndexState
    // Set on resume and cleared by the restore effect below. This flag is the only trigger for
    // moving focus back to a card.
    var focusRestorePending by remember { mutableStateOf(false) }
    val returnFocusRequester = remember { FocusRequester() }

    val lifecycleOwner = LocalLifecycleOwner.current

    val showSortMenuState = remember { mutableStateOf(false) }
    var sortMenuExpanded  by showSortMenuState
    // indexOf gives -1 when sortOrder is not one of SORT_OPTIONS, and coerceAtLeast turns that
    // into 0, so the first option is highlighted instead of none.
    val sortFocusedIndexState = remember { mutableStateOf(SORT_OPTIONS.indexOf(sortOrder).coerceAtLeast(0)) }
    var sortFocusedIndex  by sortFocusedIndexState
    // Keeps the highlighted menu row in step when the sort order changes from outside the menu,
    // for example after the view model reloads it.
    LaunchedEffect(sortOrder) { sortFocusedIndex = SORT_OPTIONS.indexOf(sortOrder).coerceAtLeast(0) }

    var pendingScrollCategory by remember { mutableStateOf<String?>(null) }

    // Invalide le snapshot de scroll uniquement quand l'utilisateur change DE catégorie (vrai changement, pas juste rebuild)
    var lastSelectedCategory by remember { mutableStateOf(selectedCategory) }
    // lastSelectedCategory starts equal to the initial selection, so the first run of this effect
    // does nothing. Only a real switch clears the remembered card and asks for a scroll.
    LaunchedEffect(selectedCategory) {
        if (selectedCategory != lastSelectedCategory) {
            lastSelectedCategory = selectedCategory
            lastClickedItemIndex = -1
            // The clicked index belongs to the old category's list, so keeping it would restore
            // focus to an unrelated card in the new one.
            pendingScrollCategory = selectedCategory   // déclenche scroll quand movies.isNotEmpty()
        }
    }

    // Quand movies.isNotEmpty() et pendingScrollCategory correspond à la catégorie sélectionnée → scroll
    LaunchedEffect(movies.size, pendingScrollCategory, selectedCategory) {
        // Scrolling an empty grid would do nothing, so the effect waits; because movies.size is a
        // key, it runs again when the new list arrives.
        if (movies.isEmpty()) return@LaunchedEffect
        val toRestore = pendingScrollCategory ?: selectedCategory
        // Skips a pending request left by a category that is no longer selected. With pending null
        // it falls back to the current category, so a change in list size re-applies that
        // category's saved snapshot.
        if (toRestore != selectedCategory) return@LaunchedEffect
        val snapshot = viewModel.getSavedScrollPosition(toRestore)
        try {
            if (snapshot != null) {
                // The saved index may come from a longer list. For example, a saved index of 50
                // with 20 movies becomes 19, and with one movie the upper bound is coerced to 0.
                val safeIndex = snapshot.first.coerceIn(0, (movies.size - 1).coerceAtLeast(0))
                gridState.scrollToItem(safeIndex, snapshot.second)
            } else if (pendingScrollCategory != null) {
                // Pas de snapshot → retour en haut
                gridState.scrollToItem(0)
            }
        } catch (e: kotlinx.coroutines.CancellationException) { throw e } catch (e: Exception) { e.printStackTrace() }
        // Cleared even after a failed scroll, so a single category change triggers at most one
        // reset to the top.
        pendingScrollCategory = null
    }

    // Delays the empty-state message: each change of categories hides it, and only a list that
    // stays empty for 12000 ms shows it. If categories arrive sooner, the effect restarts and the
    // delay is cancelled.
    var showEmptyMessage by remember { mutableStateOf(false) }
    LaunchedEffect(categories) {
        showEmptyMessage = false
        if (categories.isEmpty()) {
            kotlinx.coroutines.delay(12000)
            showEmptyMessage = true
        }
    }

    // Mémorise la position de défilement de la grille
    LaunchedEffect(gridState, movies.size) {
        // Saves only when the first visible index changes, with the offset read at that moment,
        // under whatever category is selected at collection time. Restarting on movies.size keeps
        // collection alive across list reloads.
        snapshotFlow { gridState.firstVisibleItemIndex }
            .collect { idx -> viewModel.saveScrollPosition(selectedCategory, idx, gridState.firstVisibleItemScrollOffset) }
    }

    // Charge la page suivante quand la dernière carte visible approche de la fin de la liste
    LaunchedEffect(gridState, movies) {
        // Emits the index of the last laid-out cell, or -1 when nothing is visible. The effect
        // restarts with each new movies list, so LoadMoreCollector always compares against the
        // current list.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect(LoadMoreCollector(movies, viewModel))
    }

    // Called whenever lifecycle resumes — trigger a restore if we have a remembered index
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME is handled. Returning from the detail screen resumes this owner, and a
        // remembered index then requests a focus restore.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // If we have a remembered index, request restore; otherwise do nothing
                if (lastClickedItemIndex >= 0) {
                    focusRestorePending = true
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect must end with a dispose result; this one is built from the same owner
        // and observer registered above.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Restaure le focus sur la dernière carte cliquée
    LaunchedEffect(focusRestorePending, movies.size) {
        if (!focusRestorePending) return@LaunchedEffect
        // Leaves focusRestorePending set while the list is empty, so the effect retries once
        // movies.size changes.
        if (movies.isEmpty()) return@LaunchedEffect

        val targetIndex = lastClickedItemIndex
        // An index past the end, for example after the list shrank, cannot be restored, so the
        // request is dropped rather than retried.
        if (targetIndex < 0 || targetIndex >= movies.size) {
            focusRestorePending = false
            return@LaunchedEffect
        }

        // Scroll pour que la carte soit visible avant de demander le focus
        val visibleStart = gridState.firstVisibleItemIndex
        val visibleEnd = visibleStart + 16 // approximation suffisante
        // Scrolls only when the target is outside an estimated window of 16 items from the first
        // visible one. With first visible 8, target 30 is beyond 24 and scrolls; target 20 does
        // not.
        if (targetIndex < visibleStart || targetIndex > visibleEnd) {
            gridState.scrollToItem(targetIndex.coerceIn(0, movies.size - 1), 0)
        }

        // Gives the grid a short pause after scrolling so the target card can be composed and
        // attach returnFocusRequester before focus is requested.
        delay(80)
        try {
            // returnFocusRequester cible l'item à targetIndex
            returnFocusRequester.requestFocus()
        } catch (_: Throwable) {}
        // Focus requests on an unattached requester throw, and that error is swallowed above.
        // Clearing the flag either way stops the effect from retrying the same index indefinitely.
        focusRestorePending = false
    }

    // With no categories the whole layout is replaced: a spinner first, then the hint once
    // showEmptyMessage turns true after the delay.
    if (categories.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (showEmptyMessage) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        stringResource(R.string.nothing_to_load),
                        color = Color.White,
                        fontSize = 16.sp
                    )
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
        // Returning early skips composing the panel and grid; the effects above are already
        // registered, so they keep running.
        return
    }

    Row(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Volet latéral des catégories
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
            // Pressing right in the side panel is handled by MovieGridKeyHandler, which gets the
            // grid state, scope and firstFocusRequester to move into the grid.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    // Flèche droite : passe au premier film de la grille
                    .onPreviewKeyEvent(MovieGridKeyHandler(movies, coroutineScope, gridState, firstFocusRequester)),
                state = categoryListState,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(bottom = 32.dp)
            ) {
                // Lazy list keys must be unique, so repeated category names are removed before
                // they are used as item keys.
                val distinctCategories = categories.distinct()
                items(
                    count = distinctCategories.size,
                    key = ItemKeyLambda({ it!! }, distinctCategories),
                    contentType = ItemContentTypeLambda(NullItemKey, distinctCategories),
                ) { index ->
                    ItemContentLambda(distinctCategories, catRequester, viewModel, selectedCategoryState)(this, index)
                }
            }
        }
        // Contenu principal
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
                // Bouton compact de tri avec menu déroulant
                Box {
                    // Pressing the button resets the highlight to the current sort order before
                    // toggling, so reopening the menu never starts on a stale row.
                    androidx.tv.material3.Button(
                        onClick = {
                            sortFocusedIndex = SORT_OPTIONS.indexOf(sortOrder).coerceAtLeast(0)
                            sortMenuExpanded = !sortMenuExpanded
                        },
                        modifier = Modifier
                            .focusRequester(sortRequester)
                            // Navigation dans le menu de tri ouvert
                            .onPreviewKeyEvent(SortMenuKeyHandler(this, viewModel, catRequester, showSortMenuState, sortFocusedIndexState)),
                        colors = androidx.tv.material3.ButtonDefaults.colors(
                            containerColor        = Color.White.copy(alpha = 0.10f),
                            contentColor          = TextPrimary,
                            focusedContainerColor = AccentRed,
                            focusedContentColor   = TextPrimary
                        ),
                        shape = androidx.tv.material3.ButtonDefaults.shape(RoundedCornerShape(50.dp))
                    ) {
                        Text(
                            "⇅  ${translateSortOption(sortOrder)}",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    if (sortMenuExpanded) {
                        // The popup is not focusable, so key focus stays on the sort button and
                        // its preview key handler keeps receiving D-pad events while the menu is
                        // open.
                        androidx.compose.ui.window.Popup(
                            alignment = androidx.compose.ui.Alignment.TopEnd,
                            properties = androidx.compose.ui.window.PopupProperties(focusable = false)
                        ) {
                            Column(
                                modifier = Modifier
                                    .padding(top = 4.dp)
                                    .background(Color.Black.copy(alpha = 0.80f), RoundedCornerShape(12.dp))
                                    .border(1.dp, SurfaceBorder, RoundedCornerShape(12.dp))
                                    .padding(8.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                SORT_OPTIONS.forEachIndexed { index, option ->
                                    val isSelected = option == sortOrder
                                    // Focus styling takes precedence over selection. A row that is
                                    // both focused and selected gets the 0.30 red background, a
                                    // white label and a border; a row that is only selected gets
                                    // the 0.12 background and a red label.
                                    val isFocused = index == sortFocusedIndex
                                    Box(
                                        modifier = Modifier
                                            .width(200.dp)
                                            .background(
                                                if (isFocused) AccentRed.copy(alpha = 0.30f)
                                                else if (isSelected) AccentRed.copy(alpha = 0.12f)
                                                else Color.Transparent,
                                                RoundedCornerShape(8.dp)
                                            )
                                            .border(
                                                if (isFocused) 1.dp else 0.dp,
                                                if (isFocused) AccentRed else Color.Transparent,
                                                RoundedCornerShape(8.dp)
                                            )
                                            .padding(horizontal = 16.dp, vertical = 12.dp),
                                        contentAlignment = androidx.compose.ui.Alignment.TopStart
                                    ) {
                                        Text(
                                            translateSortOption(option),
                                            color = when {
                                                isFocused  -> TextPrimary
                                                isSelected -> AccentRed
                                                else       -> TextSecondary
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
                color = TextMuted,
                fontSize = 11.sp,
                modifier = Modifier.padding(bottom = 12.dp)
            )
            // The grid's itemsIndexed keys on localId, so this list must hold no duplicate ids or
            // the grid throws at composition.
            val distinctMovies = remember(movies) { movies.distinctBy { it.localId } }
            // Back on the grid is handled by SortButtonKeyHandler, which closes an open sort menu
            // through showSortMenuState or returns focus to the category panel.
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                state = gridState,
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                contentPadding = PaddingValues(top = 12.dp, bottom = 48.dp, start = 12.dp, end = 12.dp),
                modifier = Modifier
                    .fillMaxSize()
                    // Retour : ferme le menu de tri ou revient aux catégories
                    .onPreviewKeyEvent(SortButtonKeyHandler(focusSelectedCategory, gridState, coroutineScope, showSortMenuState, sortRequester))
            ) {
                // Each cell gets the shared State holders, so the item can write
                // lastClickedItemIndex on click and read the current category and playback
                // progress when it recomposes.
                itemsIndexed(items = distinctMovies, key = { _, movie -> movie.localId }) { index, _ ->
                    TvMoviesGridItem(
                        distinctMovies,
                        focusSelectedCategory,
                        firstFocusRequester,
                        returnFocusRequester,
                        lastClickedItemIndexState,
                        viewModel,
                        selectedCategoryState,
                        gridState,
                        onMovieClicked,
                        playbackProgressState
                    )(this, index)
                }
            }
        }
    }
}
