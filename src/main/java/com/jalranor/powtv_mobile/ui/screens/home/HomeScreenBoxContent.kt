package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards every value, unchanged, to HomeScreenLazyContent. State holders are passed
 * rather than their values, so they are read only where the content reads them. The plain Boolean,
 * List and Set arguments are fixed at construction, so a change to them needs a new instance.
 */
internal class HomeScreenBoxContent(
    private val listState: LazyListState,
    private val joursEssaiRestantsDelegate: State<Int?>,
    private val rappelEssaiInsistantDelegate: State<Boolean>,
    private val essaiViewModel: EssaiViewModel,
    private val playlistExpiredDelegate: State<Boolean>,
    private val showInitialSkeleton: Boolean,
    private val activeUserProfileDelegate: State<UserProfile?>,
    private val heroItems: List<Any>,
    private val movieLogosDelegate: State<Map<Int, String?>>,
    private val seriesLogosDelegate: State<Map<Int, String?>>,
    private val tmdbLoadingDelegate: State<Boolean>,
    private val sourceHasContent: Boolean,
    private val tmdbErrorDelegate: State<String?>,
    private val navController: NavController,
    private val viewModel: HomeViewModel,
    private val isImportingDelegate: State<Boolean>,
    private val showVod: Boolean,
    private val tmdbTrendingMoviesDelegate: State<List<MatchedTmdbMovie>>,
    private val favoriteIds: Set<Int>,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val tmdbRowsLoadingDelegate: State<Boolean>,
    private val tmdbFeaturedMoviesDelegate: State<List<MatchedTmdbMovie>>,
    private val recentMoviesDelegate: State<List<PlaylistItem>>,
    private val showSeries: Boolean,
    private val tmdbTrendingSeriesDelegate: State<List<MatchedTmdbTv>>,
    private val tmdbFeaturedSeriesDelegate: State<List<MatchedTmdbTv>>,
    private val continueWatchingDelegate: State<List<ContinueWatchingUi>>,
    private val scope: CoroutineScope,
    private val playerViewModel: GlobalPlayerViewModel,
    private val traktHistoryDelegate: State<List<PlaylistItem>>,
    private val traktWatchlistDelegate: State<List<PlaylistItem>>,
    private val favoritesDelegate: State<List<PlaylistItem>>,
    private val activeProfileDelegate: State<Profile?>,
    private val showLive: Boolean,
    private val recentChannelsDelegate: State<List<PlaylistItem>>,
    private val showProfileSheetDelegate: MutableState<Boolean>,
) {
    // Declared on BoxScope so it can be used as the content of an enclosing Box.
    @Composable
    operator fun BoxScope.invoke() {
        // With propagateMinConstraints false, the box's minimum size is not forced onto its
        // children, so the content can measure smaller than the full box. The arguments below are
        // matched by position to the constructor of HomeScreenLazyContent. Several
        // neighbouring parameters share a type, such as State<Boolean>, so swapping two of them
        // would still compile and silently mix up the values. Keep this order in step with that
        // constructor.
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
            propagateMinConstraints = false,
            content = { HomeScreenLazyContent(
                listState,
                joursEssaiRestantsDelegate,
                rappelEssaiInsistantDelegate,
                essaiViewModel,
                playlistExpiredDelegate,
                showInitialSkeleton,
                activeUserProfileDelegate,
                heroItems,
                movieLogosDelegate,
                seriesLogosDelegate,
                tmdbLoadingDelegate,
                sourceHasContent,
                tmdbErrorDelegate,
                navController,
                viewModel,
                isImportingDelegate,
                showVod,
                tmdbTrendingMoviesDelegate,
                favoriteIds,
                handleToggleFavorite,
                tmdbRowsLoadingDelegate,
                tmdbFeaturedMoviesDelegate,
                recentMoviesDelegate,
                showSeries,
                tmdbTrendingSeriesDelegate,
                tmdbFeaturedSeriesDelegate,
                continueWatchingDelegate,
                scope,
                playerViewModel,
                traktHistoryDelegate,
                traktWatchlistDelegate,
                favoritesDelegate,
                activeProfileDelegate,
                showLive,
                recentChannelsDelegate,
                showProfileSheetDelegate,
            )(this) },
        )
    }
}
