/*
 * Renders the body of the TV main screen by choosing one tab screen from selectedTab and wiring
 * its callbacks to the holder's shared state. Tabs hand off to each other by writing that state:
 * Home, Guide and Search store a channel URL in requestedLiveChannelUrl and then switch
 * selectedTab to LiveTv, which receives the URL as its initial channel and clears it through its
 * callback. Callbacks are wrapped in remember, keyed on the objects they capture, so recomposition
 * reuses the same lambda instances. Drawer-opening callbacks launch their focus work in the
 * holder's scope.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.tv.material3.DrawerState
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.ui.screens.guide.TvGuideScreen
import com.jalranor.powtv_mobile.tv.ui.screens.home.TvHomeScreen
import com.jalranor.powtv_mobile.tv.ui.screens.livetv.TvLiveTvScreen
import com.jalranor.powtv_mobile.tv.ui.screens.movies.TvMoviesScreen
import com.jalranor.powtv_mobile.tv.ui.screens.search.TvSearchScreen
import com.jalranor.powtv_mobile.tv.ui.screens.series.TvSeriesScreen
import com.jalranor.powtv_mobile.tv.ui.screens.settings.TvSettingsScreen
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Holds references needed to render the correct tab screen on TV. */
internal class TvMainScreenContent(
    val onOpenMovie: (Int) -> Unit,
    val onOpenSeries: (Int) -> Unit,
    val requestedLiveChannelUrl: MutableState<String?>,
    val selectedTab: MutableState<TvTab>,
    val onPlayMovie: (String, Int) -> Unit,
    val onPlaySeries: (String, Int, String, Int) -> Unit,
    val homeViewModel: HomeViewModel,
    val isAppReady: MutableState<Boolean>,
    val onPlayChannel: (String) -> Unit,
    val scope: CoroutineScope,
    val drawerState: DrawerState,
    val tabFocusRequesters: Map<TvTab, FocusRequester>,
    val focusManager: FocusManager,
    val onLogout: () -> Unit,
    val onNavigateToEditProfile: () -> Unit,
    val onManageProfiles: () -> Unit,
    val homeHeroFocusToken: MutableState<Int>,
    val isLiveTvSidebarVisible: MutableState<Boolean>,
    val isGuideSidebarVisible: MutableState<Boolean>,
)

/**
 * Each branch builds callbacks only while its tab is selected, so leaving a tab drops its
 * remembered lambdas.
 */
@Composable
internal fun TvMainScreenContent.Content() {
    /**
     * Reading selectedTab.value here makes this composable recompose, and swap screens, whenever
     * any callback changes the tab.
     */
    when (selectedTab.value) {
        TvTab.Home -> {
            // The URL is written before the tab changes, so LiveTv sees it as initialChannelUrl
            // when it first composes.
            val homeOnLiveChannel = remember(requestedLiveChannelUrl, selectedTab) {
                { url: String -> requestedLiveChannelUrl.value = url; selectedTab.value = TvTab.LiveTv }
            }
            val homeOnOpenLiveTv = remember(selectedTab) { { selectedTab.value = TvTab.LiveTv } }
            val homeOnOpenSearch = remember(selectedTab) { { selectedTab.value = TvTab.Search } }
            val homeOnOpenSettings = remember(selectedTab) { { selectedTab.value = TvTab.Settings } }
            // The flag is set only if the movie rows have already finished loading when Home
            // reports ready; if they are still loading, this call leaves isAppReady unchanged.
            val homeOnContentReady = remember(homeViewModel, isAppReady) {
                {
                    if (!homeViewModel.tmdbRowsLoading.value) isAppReady.value = true
                }
            }
            // focusHeroToken reads homeHeroFocusToken.value, so a new token value recomposes Home
            // with the new number.
            TvHomeScreen(
                onPlayMovie = onPlayMovie,
                onPlaySeries = onPlaySeries,
                onOpenMovie = onOpenMovie,
                onOpenSeries = onOpenSeries,
                onOpenLiveChannel = homeOnLiveChannel,
                onOpenLiveTv = homeOnOpenLiveTv,
                onOpenSearch = homeOnOpenSearch,
                onOpenSettings = homeOnOpenSettings,
                onContentReady = homeOnContentReady,
                focusHeroToken = homeHeroFocusToken.value,
            )
        }
        TvTab.LiveTv -> {
            // Clearing the URL lets a later request for the same channel count as a new request.
            val liveTvOnClearChannel = remember(requestedLiveChannelUrl) { { requestedLiveChannelUrl.value = null } }
            // This and the guide's sidebar callback are remembered without keys, so each keeps the
            // lambda built on its tab's first composition.
            val liveTvOnSidebarVisible = remember { { v: Boolean -> isLiveTvSidebarVisible.value = v } }
            // The trailing Unit makes the lambda return Unit rather than the Job from launch,
            // matching the screen's callback type.
            val liveTvOnOpenDrawer = remember(scope, drawerState, tabFocusRequesters) { { scope.launch { openDrawerFocusLiveTv(drawerState, tabFocusRequesters) }; Unit } }
            // Unlike the callback above, this one also passes selectedTab and focusManager, so its
            // helper can work with the selected tab and current focus.
            val liveTvOnDrawerTabFocus = remember(scope, selectedTab, drawerState, tabFocusRequesters, focusManager) { { scope.launch { openDrawerFocusHome(drawerState, selectedTab, tabFocusRequesters, focusManager) }; Unit } }
            TvLiveTvScreen(
                initialChannelUrl = requestedLiveChannelUrl.value,
                onClearInitialChannel = liveTvOnClearChannel,
                onPlayChannel = onPlayChannel,
                onSidebarFocusChanged = liveTvOnSidebarVisible,
                onTabContentFocus = liveTvOnOpenDrawer,
                onDrawerTabFocus = liveTvOnDrawerTabFocus,
            )
        }
        TvTab.Guide -> {
            // The guide hands over a PlaylistItem, and only its streamUrl is forwarded to LiveTv.
            val guideOnChannel = remember(requestedLiveChannelUrl, selectedTab) {
                { ch: PlaylistItem -> requestedLiveChannelUrl.value = ch.streamUrl; selectedTab.value = TvTab.LiveTv }
            }
            val guideOnSidebarVisible = remember { { v: Boolean -> isGuideSidebarVisible.value = v } }
            TvGuideScreen(
                onPlayChannel = guideOnChannel,
                onSidebarFocusChanged = guideOnSidebarVisible,
            )
        }
        TvTab.Search -> {
            // The first String argument is discarded; only the index reaches onOpenMovie.
            val searchOnMovieClicked = remember(onOpenMovie) { { _: String, index: Int -> onOpenMovie(index) } }
            val searchOnLiveChannel = remember(requestedLiveChannelUrl, selectedTab) {
                { url: String -> requestedLiveChannelUrl.value = url; selectedTab.value = TvTab.LiveTv }
            }
            TvSearchScreen(
                onMovieClicked = searchOnMovieClicked,
                onSeriesClicked = onOpenSeries,
                onPlayLiveChannel = searchOnLiveChannel,
            )
        }
        // Movies and Series take onOpenMovie and onOpenSeries directly, with no wrapper.
        TvTab.Movies -> TvMoviesScreen(onMovieClicked = onOpenMovie)
        TvTab.Series -> TvSeriesScreen(onSeriesClicked = onOpenSeries)
        TvTab.Settings -> {
            val settingsOnOpenDrawer = remember(scope, drawerState, tabFocusRequesters) { { scope.launch { openDrawerFocusSettings(drawerState, tabFocusRequesters) }; Unit } }
            // Routes a stream by its type: a LIVE url plays as a channel, and a MOVIE plays with
            // its url and itemId.
            val settingsOnStreamPlay = remember(onPlayChannel, onPlayMovie, onOpenSeries) {
                { url: String, itemId: Int, type: StreamType ->
                    when (type) {
                        StreamType.LIVE -> onPlayChannel(url)
                        StreamType.MOVIE -> onPlayMovie(url, itemId)
                        // Series open their details by itemId; the url is not used.
                        StreamType.SERIES -> onOpenSeries(itemId)
                        else -> {}
                    }
                }
            }
            // A direct path is played with a fixed -1 in place of an item id.
            val settingsOnMovieDirect = remember(onPlayMovie) { { path: String -> onPlayMovie(path, -1) } }
            TvSettingsScreen(
                onLogout = onLogout,
                onNavigateToEditProfile = onNavigateToEditProfile,
                onManageProfiles = onManageProfiles,
                onTabContentFocus = settingsOnOpenDrawer,
                onPlayStream = settingsOnStreamPlay,
                onPlayMovieDirect = settingsOnMovieDirect,
            )
        }
    }
}
