/*
 * Builds the TV home page from HomeViewModel flows. sectionKeys derives, in a fixed order, which
 * rows exist, and the LazyColumn draws one item per key below a spacer that leaves the hero band
 * visible. Every row builder gets the same shared state: the list state, the running snap job, the
 * last focused section, the userFocused flag, its section's FocusRequester and onHeroFocus.
 * onHeroFocus, given a card's HeroInfo and its focus state, swaps the hero and asks the view model
 * for the logo or extras that HomeHero shows. snapToRow scrolls a row to the top, and a
 * LaunchedEffect places the initial focus on the first row that has cards.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * Accueil TV : le héros (fond, logo ou titre, année, note, résumé) de la carte qui a le focus, et
 * sous lui les rangées (reprise, Trakt, TMDB à la une / top 10 / tendances, récents, favoris).
 * Une rangée qui prend le focus vient se caler sous le héros ; [focusHeroToken] ramène le focus
 * sur la première carte de la première rangée à chaque changement.
 */
@Composable
fun TvHomeScreen(
    onPlayMovie: (String, Int) -> Unit,
    onPlaySeries: (String, Int, String, Int) -> Unit,
    onOpenMovie: (Int) -> Unit,
    onOpenSeries: (Int) -> Unit,
    onOpenLiveChannel: (String) -> Unit,
    onOpenLiveTv: () -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
    onContentReady: () -> Unit,
    focusHeroToken: Int,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Kept as State objects so that the derivedStateOf for sectionKeys and the row builders read
    // .value themselves; the delegated ones further down are read directly in this function.
    val continueWatching = viewModel.continueWatching.collectAsState()
    val traktResume = viewModel.traktResume.collectAsState()
    val featuredMovies = viewModel.tmdbFeaturedMovies.collectAsState()
    val trendingMovies = viewModel.tmdbTrendingMovies.collectAsState()
    val trendingSeries = viewModel.tmdbTrendingSeries.collectAsState()
    val featuredSeries = viewModel.tmdbFeaturedSeries.collectAsState()
    val recentChannels = viewModel.recentChannels.collectAsState()
    val recentMovies = viewModel.recentMovies.collectAsState()
    val recentSeries = viewModel.recentSeries.collectAsState()
    val favorites = viewModel.favorites.collectAsState()
    val traktWatchlist = viewModel.traktWatchlist.collectAsState()
    val traktHistory = viewModel.traktHistory.collectAsState()
    val rowsLoading by viewModel.tmdbRowsLoading.collectAsState()
    val movieLogos by viewModel.movieLogos.collectAsState()
    val seriesLogos by viewModel.seriesLogos.collectAsState()
    val focusedExtras by viewModel.focusedExtras.collectAsState()

    // Une rangée TMDB vide garde sa place (squelette) tant que les rangées chargent.
    val sectionKeys = remember {
        // Recomputed whenever a State it reads changes, and readers are notified only when the
        // resulting list differs. Key order is display order. Example: with nothing to resume and
        // TMDB still loading, the list starts with featured_movies, shown as a skeleton; once
        // loading ends, TMDB keys whose lists are empty drop out.
        derivedStateOf {
            buildList {
                if (continueWatching.value.isNotEmpty()) add("continue")
                if (traktResume.value.isNotEmpty()) add("trakt_resume")
                if (featuredMovies.value.isNotEmpty() || rowsLoading) add("featured_movies")
                if (trendingMovies.value.isNotEmpty() || rowsLoading) add("top10")
                if (trendingSeries.value.isNotEmpty() || rowsLoading) add("trending_series")
                if (featuredSeries.value.isNotEmpty() || rowsLoading) add("featured_series")
                if (recentChannels.value.isNotEmpty()) add("recent_channels")
                if (recentMovies.value.isNotEmpty()) add("recent_movies")
                if (recentSeries.value.isNotEmpty()) add("recent_series")
                if (favorites.value.isNotEmpty()) add("favorites")
                if (traktWatchlist.value.isNotEmpty()) add("trakt_watchlist")
                if (traktHistory.value.isNotEmpty()) add("trakt_history")
            }
        }
    }

    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Holds the scroll job most recently started by snapToRow, so the next call can cancel it.
    val snapJob = remember { AtomicReference<Job?>(null) }
    // Empty until a row is snapped to or focused by the token effect. snapToRow compares against
    // it to skip scrolling when the row has not changed.
    val lastFocusedSection = remember { mutableStateOf("") }
    // Set by snapToRow; the token effect reads it to avoid taking focus back from the user.
    val userFocused = remember { mutableStateOf(false) }
    val density = LocalDensity.current
    // Part de la rangée précédente laissée visible au-dessus de la rangée calée.
    val rowTrailingPx = remember(density) { with(density) { 28.dp.roundToPx() } }
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // 22% of the screen width, clamped to 220–340 dp. Examples: 960 dp gives 211 dp, raised to
    // 220; 1280 dp gives 281.6 dp; 1920 dp gives 422 dp, cut to 340.
    val landscapeCardWidth = remember(screenWidthDp) { (screenWidthDp * 0.22f).dp.coerceIn(220.dp, 340.dp) }

    // One requester per possible section key, created once. The names match those added to
    // sectionKeys, so getValue finds an entry for every key the list can hold.
    val firstFocus = remember {
        listOf(
            "continue", "trakt_resume", "featured_movies", "top10", "trending_series", "featured_series",
            "recent_channels", "recent_movies", "recent_series", "favorites", "trakt_watchlist", "trakt_history",
        ).associateWith { FocusRequester() }
    }

    var hero by remember { mutableStateOf<HeroInfo?>(null) }
    // Acts only when a card gains focus and its info differs from the current hero, so focus
    // leaving a card keeps that hero on screen and refocusing it loads nothing again. TMDB entries
    // ask for a movie or series logo by tmdbId. Local items ask for extras, with the year parsed
    // as an Int, or null when it is not a number. A null info on focus clears the hero.
    val onHeroFocus: (HeroInfo?, Boolean) -> Unit = remember(viewModel) {
        { info, focused ->
            if (focused && info != hero) {
                hero = info
                val item = info?.item
                if (info != null && info.isTmdb) {
                    if (info.isMovie) viewModel.loadMovieLogo(info.tmdbId) else viewModel.loadSeriesLogo(info.tmdbId)
                } else if (item != null) {
                    viewModel.loadFocusedExtras(item.localId, item.name, info.year?.toIntOrNull(), info.isMovie, item.tmdbId)
                }
            }
        }
    }

    // Le contenu Trakt est relu à chaque retour sur l'écran.
    val traktLifecycleOwner = LocalLifecycleOwner.current
    // An observer added to an already resumed lifecycle receives ON_RESUME at once, so the first
    // display also loads Trakt content.
    DisposableEffect(traktLifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.loadTraktContent()
        }
        traktLifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(traktLifecycleOwner, observer)
    }

    // Runs on first composition and on each change of rowsLoading, so onContentReady fires each
    // time loading ends, including when it had already ended.
    LaunchedEffect(rowsLoading) {
        if (!rowsLoading) onContentReady()
    }

    // Premier focus, puis à chaque nouveau jeton : première carte de la première rangée remplie
    // (un squelette n'a pas de carte). Des rangées qui arrivent après que l'utilisateur a bougé
    // le focus ne le lui reprennent pas.
    val firstFilled = sectionKeys.value.firstOrNull { key ->
        when (key) {
            "featured_movies" -> featuredMovies.value.isNotEmpty()
            "top10" -> trendingMovies.value.isNotEmpty()
            "trending_series" -> trendingSeries.value.isNotEmpty()
            "featured_series" -> featuredSeries.value.isNotEmpty()
            else -> true
        }
    }
    // The token the effect last acted on. Together with userFocused, it lets a new token take
    // focus while keeping late-arriving rows from doing so.
    val handledHeroToken = remember { mutableStateOf<Int?>(null) }
    // Keyed on both values, so it reruns when the token changes and when firstFilled moves as rows
    // fill in. With only skeletons, firstFilled is null and nothing happens.
    LaunchedEffect(focusHeroToken, firstFilled) {
        val key = firstFilled ?: return@LaunchedEffect
        // Example: token 3 has been handled and the user has moved focus; the TMDB rows then
        // arrive and change firstFilled, and the effect stops here. When the token becomes 4, it
        // runs again and takes focus regardless.
        if (userFocused.value && handledHeroToken.value == focusHeroToken) return@LaunchedEffect
        handledHeroToken.value = focusHeroToken
        // Returns to the top before focusing, so the first row's cards can be composed; a failure
        // is ignored.
        runCatching { listState.scrollToItem(0) }
        // Recorded before the focus request, so a snapToRow call for this key returns before it
        // starts any animated scroll.
        lastFocusedSection.value = key
        // Suspends once so that other work waiting on the same dispatcher can run between the
        // scroll and the focus request.
        yield()
        // requestFocus throws when the requester is not attached to a composed node; runCatching
        // drops that case instead of crashing.
        runCatching { firstFocus.getValue(key).requestFocus() }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Logo priority: the hero's own logo, then the TMDB logo map for its tmdbId, then focused
        // extras, but only when they belong to the hero's item by localId, so extras still held
        // for an earlier card are not shown. The overview falls back the same way.
        HomeHero(
            hero = hero,
            logoUrl = hero?.let { h ->
                h.logoUrl
                    ?: (if (h.isTmdb) (if (h.isMovie) movieLogos[h.tmdbId] else seriesLogos[h.tmdbId]) else null)
                    ?: focusedExtras?.takeIf { it.localId == h.item?.localId }?.logoUrl
            },
            overview = hero?.let { h ->
                h.overview ?: focusedExtras?.takeIf { it.localId == h.item?.localId }?.overview
            },
        )
        Column(Modifier.fillMaxSize()) {
            // Reserves the top 42% for the hero. The hero is 62% tall, so its bottom fade lies
            // under the first rows.
            Box(Modifier.fillMaxWidth().fillMaxHeight(0.42f))
            // weight gives the list all the height left under the spacer; the bottom padding lets
            // the last row scroll clear of the screen edge.
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(bottom = 48.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each item is keyed by its section key, so rows keep their identity as others
                // come and go. The item index equals the key's index in sectionKeys, which is what
                // snapToRow scrolls to. Some row helpers return a function of the item scope that
                // is called with this; the others compose directly.
                sectionKeys.value.forEach { key ->
                    item(key = key) {
                        when (key) {
                            "continue" -> TvHomeScreenContinueWatchingItem(
                                lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob,
                                continueWatching, userFocused, firstFocus.getValue(key), onHeroFocus, landscapeCardWidth,
                                onPlayMovie, viewModel, onPlaySeries, onOpenSeries, onOpenLiveChannel,
                            )(this)
                            "trakt_resume" -> TraktResumeRowContent(
                                traktResume, firstFocus.getValue(key), lastFocusedSection, sectionKeys, scope, listState,
                                rowTrailingPx, snapJob, userFocused, onHeroFocus, viewModel, landscapeCardWidth,
                                onOpenSeries, onOpenMovie, onPlaySeries, onPlayMovie,
                            )
                            "featured_movies" -> if (featuredMovies.value.isEmpty()) {
                                // An empty TMDB row reaches this branch only while rows are
                                // loading, because sectionKeys drops it otherwise; a placeholder
                                // holds its place.
                                TvHomeScreenSkeletonItem(landscapeCardWidth)
                            } else {
                                TvHomeScreenFeaturedMoviesItem(
                                    featuredMovies, lastFocusedSection, sectionKeys, scope, userFocused, listState,
                                    rowTrailingPx, snapJob, onHeroFocus, firstFocus.getValue(key), onOpenMovie, landscapeCardWidth,
                                )
                            }
                            "top10" -> if (trendingMovies.value.isEmpty()) {
                                ComposableSingletons.lambda_1(this)
                            } else {
                                TrendingSectionsItem(
                                    lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob,
                                    trendingMovies, userFocused, firstFocus.getValue(key), onHeroFocus, onOpenMovie,
                                )(this)
                            }
                            "trending_series" -> if (trendingSeries.value.isEmpty()) {
                                TrendingRowSkeleton(landscapeCardWidth)(this)
                            } else {
                                TrendingSeriesRowContent(
                                    lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob,
                                    trendingSeries, userFocused, firstFocus.getValue(key), onHeroFocus, landscapeCardWidth,
                                    onOpenSeries,
                                )(this)
                            }
                            "featured_series" -> if (featuredSeries.value.isEmpty()) {
                                ComposableSingletons.lambda_2(this)
                            } else {
                                FeaturedSeriesRowContent(
                                    lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob,
                                    featuredSeries, userFocused, firstFocus.getValue(key), onHeroFocus, onOpenSeries,
                                )(this)
                            }
                            "recent_channels" -> RecentChannelsRow(
                                lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob,
                                recentChannels, userFocused, firstFocus.getValue(key), onHeroFocus, landscapeCardWidth,
                                onOpenLiveChannel,
                            )(this)
                            "recent_movies" -> RecentMoviesRow(
                                lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob,
                                recentMovies, userFocused, firstFocus.getValue(key), onHeroFocus, onOpenMovie,
                            )
                            "recent_series" -> RecentSeriesItem(
                                lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob,
                                recentSeries, userFocused, firstFocus.getValue(key), onHeroFocus, onOpenSeries,
                            )(this)
                            "favorites" -> TvHomeFavoritesRow(
                                lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob,
                                favorites, userFocused, firstFocus.getValue(key), onHeroFocus, onOpenSeries, onOpenMovie,
                            )(this)
                            "trakt_watchlist" -> TvHomeScreenTraktWatchlistItem(
                                traktWatchlist, lastFocusedSection, sectionKeys, scope, userFocused, listState,
                                rowTrailingPx, snapJob, onHeroFocus, firstFocus.getValue(key), onOpenSeries, onOpenMovie,
                            )
                            "trakt_history" -> TraktHistoryRow(
                                lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob,
                                traktHistory, userFocused, firstFocus.getValue(key), onHeroFocus, onOpenSeries, onOpenMovie,
                            )(this)
                        }
                    }
                }
            }
        }
    }
}

/** The hero: backdrop fading into the black of the rows, logo (or title), year · rating, plot. */
@Composable
private fun HomeHero(hero: HeroInfo?, logoUrl: String?, overview: String?) {
    // With no hero nothing is drawn, and the black background shows.
    if (hero == null) return
    Box(Modifier.fillMaxWidth().fillMaxHeight(0.62f)) {
        if (!hero.backdropUrl.isNullOrBlank()) {
            AsyncImage(
                model = hero.backdropUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(0f to Color.Black, 0.55f to Color.Black.copy(alpha = 0.35f), 1f to Color.Transparent)
            )
        )
        // Fades the lower 40% of the backdrop to black, joining the black behind the rows.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.6f to Color.Transparent, 1f to Color.Black)))
        Column(
            modifier = Modifier.align(Alignment.BottomStart).padding(start = 56.dp, bottom = 24.dp).widthIn(max = 560.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (!logoUrl.isNullOrBlank()) {
                AsyncImage(
                    model = logoUrl,
                    contentDescription = hero.title,
                    modifier = Modifier.heightIn(max = 96.dp).widthIn(max = 360.dp),
                    contentScale = ContentScale.Fit,
                    alignment = Alignment.BottomStart,
                )
            } else {
                Text(
                    text = hero.title,
                    color = TextPrimary,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Black,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Example: year "2021" and vote 8.14 give "2021  ·  ★ 8.1", and a missing vote leaves
            // just the year. The decimal mark follows the default locale.
            val meta = listOfNotNull(hero.year, hero.vote?.let { "★ %.1f".format(it) }).joinToString("  ·  ")
            if (meta.isNotBlank()) {
                Row { Text(text = meta, color = TextSecondary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
            }
            if (!overview.isNullOrBlank()) {
                Text(
                    text = overview,
                    color = TextPrimary.copy(alpha = 0.85f),
                    fontSize = 14.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Box(Modifier.height(4.dp))
        }
    }
}

/**
 * Called when focus enters the row [key]: marks that the user moved focus, and unless the row is
 * already the current one, scrolls the list so the row sits at the top with [rowTrailingPx] of the
 * row above still showing. A newer snap cancels the one running.
 */
internal fun snapToRow(
    scope: CoroutineScope,
    snapJob: AtomicReference<Job?>,
    userFocused: MutableState<Boolean>,
    lastFocusedSection: MutableState<String>,
    sectionKeys: State<List<String>>,
    listState: LazyListState,
    rowTrailingPx: Int,
    key: String,
) {
    // Set before any early return, so every call counts as the user having moved focus.
    userFocused.value = true
    // Entering the row already snapped to does not scroll again.
    if (lastFocusedSection.value == key) return
    lastFocusedSection.value = key
    val index = sectionKeys.value.indexOf(key)
    // A key no longer in the list gives -1. lastFocusedSection has still been updated before this
    // return.
    if (index < 0) return
    val job = scope.launch {
        // The first row scrolls to offset 0. Any other row scrolls to minus rowTrailingPx, so that
        // much of the row above stays visible. Example: index 3 with 56 px gives
        // animateScrollToItem(3, -56).
        runCatching { listState.animateScrollToItem(index, if (index == 0) 0 else -rowTrailingPx) }
    }
    // Swaps the new job in and cancels the previous one, so quickly moving through several rows
    // ends on the last row instead of leaving older scrolls running.
    snapJob.getAndSet(job)?.cancel()
}
