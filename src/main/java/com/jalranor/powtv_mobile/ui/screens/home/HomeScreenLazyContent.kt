/*
 * Builds the home screen's scrolling list from a bundle of observed states, view models and
 * callbacks captured when the class is constructed. Calling invoke inside a BoxWithConstraints
 * first derives hero, poster and card widths from the available width, then emits list items in a
 * fixed order: trial and expiry banners, the hero or a loading skeleton, the TMDB movie and series
 * rows, recent movies, continue watching, Trakt rows, favorites and recent channels. Whether each
 * row appears is decided here by reading State values and visibility flags, while the rows receive
 * the State objects themselves together with the navigation and favorite callbacks. Plain Boolean,
 * List and Set parameters are vals, so they cannot change for the life of an instance.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.compose.foundation.layout.BoxWithConstraintsScope

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

import kotlinx.coroutines.CoroutineScope

/**
 * Lazy column content of HomeScreen, laid out inside BoxWithConstraints:
 * hero and card sizes depend on the available width.
 */
internal class HomeScreenLazyContent(
    private val listState: LazyListState,
    private val joursEssaiRestants: State<Int?>,
    private val rappelEssaiInsistant: State<Boolean>,
    private val essaiViewModel: EssaiViewModel,
    private val playlistExpired: State<Boolean>,
    private val showInitialSkeleton: Boolean,
    private val activeUserProfile: State<UserProfile?>,
    private val heroItems: List<Any>,
    private val movieLogos: State<Map<Int, String?>>,
    private val seriesLogos: State<Map<Int, String?>>,
    private val tmdbLoading: State<Boolean>,
    private val sourceHasContent: Boolean,
    private val tmdbError: State<String?>,
    private val navController: NavController,
    private val viewModel: HomeViewModel,
    private val isImporting: State<Boolean>,
    private val showVod: Boolean,
    private val tmdbTrendingMovies: State<List<MatchedTmdbMovie>>,
    private val favoriteIds: Set<Int>,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val tmdbRowsLoading: State<Boolean>,
    private val tmdbFeaturedMovies: State<List<MatchedTmdbMovie>>,
    private val recentMovies: State<List<PlaylistItem>>,
    private val showSeries: Boolean,
    private val tmdbTrendingSeries: State<List<MatchedTmdbTv>>,
    private val tmdbFeaturedSeries: State<List<MatchedTmdbTv>>,
    private val continueWatching: State<List<ContinueWatchingUi>>,
    private val scope: CoroutineScope,
    private val playerViewModel: GlobalPlayerViewModel,
    private val traktHistory: State<List<PlaylistItem>>,
    private val traktWatchlist: State<List<PlaylistItem>>,
    private val favorites: State<List<PlaylistItem>>,
    private val activeProfile: State<Profile?>,
    private val showLive: Boolean,
    private val recentChannels: State<List<PlaylistItem>>,
    private val showProfileSheet: MutableState<Boolean>
) {

    // Takes the BoxWithConstraints scope as an argument so that the column can size its content
    // from maxWidth.
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // The comparison is strict, so a width of exactly 600.dp counts as narrow. At 700.dp the
        // sizes below are hero 500, poster 220 and card 200. At 600.dp they are hero 620, poster
        // 180 and card 150.
        val isWide = boxScope.maxWidth > 600.dp
        val heroWidth = if (isWide) 500.dp else 620.dp
        val posterWidth = if (isWide) 220.dp else 180.dp
        val channelCardWidth = if (isWide) 200.dp else 150.dp

        // Scrolling uses the caller's listState, so the scroll position belongs to the owner of
        // that state and not to this instance. The 120.dp bottom padding lets the last row scroll
        // clear of whatever is drawn over the bottom of the screen.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            state = listState,
            contentPadding = PaddingValues(bottom = 120.dp)
        ) {
            // ── Trial banner ────────────────────────────────────────
            // Affichée tant qu'il reste des jours d'essai ; mode insistant
            // quand le rappel est actif et qu'il reste 2 jours ou moins.
            val daysLeft = joursEssaiRestants.value
            // A null value hides the banner. Zero still shows it, because only null is tested.
            if (daysLeft != null) {
                // Both conditions must hold. With the reminder on, 2 days gives the urgent style
                // and 3 days gives the normal one. With the reminder off, the style is never
                // urgent.
                val isUrgent = rappelEssaiInsistant.value && daysLeft <= 2
                // This banner and the expiry banner are the only items given keys. Every other
                // item is identified by its position, which shifts whenever a conditional row
                // above it appears or disappears.
                item(key = "trial_banner") {
                    TrialBannerContent(
                        isUrgent = isUrgent, essaiViewModel = essaiViewModel,
                        daysLeft = daysLeft
                    )
                }
            }

            // ── Playlist expired banner ─────────────────────────────
            if (playlistExpired.value) {
                // This depends only on the expired flag, so it can be shown together with the
                // trial banner.
                item(key = "expired_banner") { ExpiredBannerContent() }
            }

            // ── Skeleton de chargement initial ───────────────────────
            if (showInitialSkeleton) {
                // The skeleton branch still shows the real hero header with the profile and its
                // sheet toggle. Only the rows below it are placeholders.
                item {
                    HeroSectionContent(
                        heroWidth = heroWidth,
                        activeUserProfile = activeUserProfile,
                        showProfileSheet = showProfileSheet
                    )
                }
                // Poster-sized placeholder row that stands in for the TMDB rows while the initial
                // data is loading.
                item { SkeletonPosterRowContent(posterWidth = posterWidth) }
                // Sized with posterWidth, which is passed to the heroWidth parameter.
                item { SkeletonBannerContent(heroWidth = posterWidth) }
            } else {
                // ── Hero ─────────────────────────────────────────────
                item {
                    // The hero receives the loading and error States, together with
                    // sourceHasContent, so that it can render its own loading or error state.
                    HomeContentRowsContent(
                        heroItems = heroItems, sourceHasContent = sourceHasContent,
                        heroWidth = heroWidth, navController = navController,
                        viewModel = viewModel, movieLogos = movieLogos,
                        seriesLogos = seriesLogos, tmdbLoading = tmdbLoading,
                        tmdbError = tmdbError, showProfileSheet = showProfileSheet,
                        activeUserProfile = activeUserProfile
                    )
                }

                // État vide : aucun contenu et plus rien en cours de chargement.
                if (!tmdbLoading.value && !isImporting.value && !sourceHasContent) {
                    // Shown only when TMDB loading has finished, no import is running and the
                    // source has no content. If any one of these is still true, nothing is added
                    // here.
                    item { EmptyRowContent() }
                }
            }

            // ── Row: Tendances films ────────────────────────────────────
            if (showVod) {
                // The same three-way choice applies to each TMDB row. A non-empty list shows the
                // row. An empty list while either loading flag is set shows a placeholder. An
                // empty list with both flags clear adds nothing.
                if (tmdbTrendingMovies.value.isNotEmpty()) {
                    item {
                        // The State itself is passed, not its current list, so the row reads the
                        // items in its own composition. The favorite ids and toggle callback let
                        // the row mark and change favorites.
                        TrendingMoviesContent(
                            posterWidth = posterWidth, navController = navController,
                            favoriteIds = favoriteIds,
                            handleToggleFavorite = handleToggleFavorite,
                            items = tmdbTrendingMovies
                        )
                    }
                } else if (tmdbLoading.value || tmdbRowsLoading.value) {
                    // Placeholder row that keeps the space while either the main TMDB load or the
                    // per-row load is still in progress.
                    item { TrendingMoviesEmptyContent(posterWidth = posterWidth) }
                }
            }

            // ── Row: Sélection films ────────────────────────────────────
            if (showVod) {
                // Uses the same show, placeholder or nothing rule as the trending movies row,
                // applied to the featured movies list.
                if (tmdbFeaturedMovies.value.isNotEmpty()) {
                    item {
                        FeaturedMoviesContent(
                            posterWidth = posterWidth, navController = navController,
                            favoriteIds = favoriteIds,
                            handleToggleFavorite = handleToggleFavorite,
                            items = tmdbFeaturedMovies
                        )
                    }
                } else if (tmdbLoading.value || tmdbRowsLoading.value) {
                    item { FeaturedMoviesEmptyContent(posterWidth = posterWidth) }
                }
            }

            // ── Row: Films récents ──────────────────────────────────────
            if (showVod && recentMovies.value.isNotEmpty()) {
                // Unlike the TMDB rows, this row has no loading placeholder. It is simply absent
                // while the list is empty.
                item {
                    RecentMoviesContent(
                        posterWidth = posterWidth, navController = navController,
                        items = recentMovies
                    )
                }
            }

            // ── Row: Tendances séries ───────────────────────────────────
            if (showSeries) {
                // Gated on showSeries instead of showVod, but otherwise follows the same rule as
                // the movie rows.
                if (tmdbTrendingSeries.value.isNotEmpty()) {
                    item {
                        TrendingSeriesContent(
                            posterWidth = posterWidth, navController = navController,
                            favoriteIds = favoriteIds,
                            handleToggleFavorite = handleToggleFavorite,
                            items = tmdbTrendingSeries
                        )
                    }
                } else if (tmdbLoading.value || tmdbRowsLoading.value) {
                    item { TrendingSeriesEmptyContent(posterWidth = posterWidth) }
                }
            }

            // ── Row: Sélection séries ───────────────────────────────────
            if (showSeries) {
                // Featured series follow the same show, placeholder or nothing rule, using the
                // same two loading flags.
                if (tmdbFeaturedSeries.value.isNotEmpty()) {
                    item {
                        FeaturedSeriesContent(
                            posterWidth = posterWidth, navController = navController,
                            favoriteIds = favoriteIds,
                            handleToggleFavorite = handleToggleFavorite,
                            items = tmdbFeaturedSeries
                        )
                    }
                } else if (tmdbLoading.value || tmdbRowsLoading.value) {
                    item { FeaturedSeriesEmptyContent(posterWidth = posterWidth) }
                }
            }

            // ── Continuer à regarder : répartition par type ─────────────
            val continueWatchingMovies = if (!showVod) emptyList() else continueWatching.value.filter { it.item.streamType == StreamType.MOVIE }
            // Each flag empties its own list, so a hidden type never reaches its row. Entries
            // whose stream type is neither movie nor series fall into neither list.
            val continueWatchingSeries = if (!showSeries) emptyList() else continueWatching.value.filter { it.item.streamType == StreamType.SERIES }
            // ── Row: Continuer à regarder (séries) ──────────────────────
            if (continueWatchingSeries.isNotEmpty()) {
                // The series row is added only when it has entries. It uses the channel card
                // width, not the poster width.
                item {
                    ContinueWatchingSeriesContent(
                        cardWidth = channelCardWidth,
                        scope = scope, viewModel = viewModel,
                        playerViewModel = playerViewModel,
                        navController = navController,
                        items = continueWatchingSeries
                    )
                }
            }

            // ── Row: Continuer à regarder (films), toujours présente ───
            item {
                // This row is emitted even when its list is empty, for example when showVod is
                // false.
                ContinueWatchingMoviesContent(
                    cardWidth = channelCardWidth,
                    scope = scope, viewModel = viewModel,
                    playerViewModel = playerViewModel,
                    navController = navController,
                    items = continueWatchingMovies
                )
            }

            // ── Row: Historique Trakt ───────────────────────────────────
            if (traktHistory.value.isNotEmpty()) {
                // The Trakt history row is not gated by showVod or showSeries, only by whether the
                // list has entries.
                item {
                    TraktHistoryContent(
                        posterWidth = posterWidth, navController = navController,
                        items = traktHistory
                    )
                }
            }

            // ── Row: Watchlist Trakt ────────────────────────────────────
            if (traktWatchlist.value.isNotEmpty()) {
                // The watchlist follows the same rule as the history row, so it is shown whenever
                // it has entries.
                item {
                    TraktWatchlistContent(
                        posterWidth = posterWidth, navController = navController,
                        items = traktWatchlist
                    )
                }
            }

            // ── Row: Favoris (par type) ──────────────────────────────────
            item {
                // Always emitted. It receives the three visibility flags and the active profile
                // instead of being gated here, so any hiding of favorites happens inside this row.
                FavoritesContent(cardWidth = channelCardWidth,
                    navController = navController,
                    handleToggleFavorite = handleToggleFavorite, favorites = favorites,
                    activeProfile = activeProfile, showVod = showVod, showSeries = showSeries,
                    showLive = showLive
                )
            }

            // ── Row: Dernières chaînes regardées ─────────────────────────
            if (showLive && recentChannels.value.isNotEmpty()) {
                // Requires both live visibility and at least one recent channel. The row receives
                // the player view model and no navController.
                item {
                    RecentChannelsContent(
                        channelCardWidth = channelCardWidth,
                        playerViewModel = playerViewModel,
                        recentChannels = recentChannels
                    )
                }
            }

        }
    }
}
