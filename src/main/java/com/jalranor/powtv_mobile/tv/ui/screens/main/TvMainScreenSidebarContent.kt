/*
 * Places the main TV screen content to the right of the sidebar's space. It animates a start
 * padding from the sidebar's visibility and expanded state, then makes the Trakt watched set
 * available as a composition local. Everything else is passed unchanged to TvMainScreenContent.
 * The MutableState arguments are handed over as holders rather than values, so writes made inside
 * the content, such as changing the tab, the sidebar flags or the focus token, reach whoever owns
 * them.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.DrawerState

import com.jalranor.powtv_mobile.ui.components.LocalTraktWatched
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun TvMainScreenSidebarContent(
    sidebarVisible: Boolean,
    expandedSidebarWidth: Dp,
    collapsedSidebarWidth: Dp,
    sidebarExpand: State<Boolean>,
    traktWatchedSet: State<Set<Int>>,
    onOpenMovie: (Int) -> Unit,
    onOpenSeries: (Int) -> Unit,
    requestedLiveChannelUrl: MutableState<String?>,
    selectedTab: MutableState<TvTab>,
    onPlayMovie: (String, Int) -> Unit,
    onPlaySeries: (String, Int, String, Int) -> Unit,
    homeViewModel: HomeViewModel,
    isAppReady: MutableState<Boolean>,
    onPlayChannel: (String) -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    tabFocusRequesters: Map<TvTab, FocusRequester>,
    focusManager: FocusManager,
    onLogout: () -> Unit,
    onNavigateToEditProfile: () -> Unit,
    onManageProfiles: () -> Unit,
    homeHeroFocusToken: MutableState<Int>,
    isLiveTvSidebarVisible: MutableState<Boolean>,
    isGuideSidebarVisible: MutableState<Boolean>,
) {
    // The padding follows whichever target is chosen below and eases over 220 ms. If the target
    // changes mid-animation, animateDpAsState continues from the current width instead of jumping.
    val contentStartPad = animateDpAsState(
        targetValue = when {
            // Visibility is checked before the expand flag, so a hidden sidebar gives 0.dp even
            // when sidebarExpand is true. Swapping these branches would leave a gap the width of
            // the expanded sidebar.
            !sidebarVisible -> 0.dp
            sidebarExpand.value -> expandedSidebarWidth
            else -> collapsedSidebarWidth
        },
        animationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing),
        label = "contentStartPad",
    )

    // The padding is read through contentStartPad.value in composition, so this Box recomposes on
    // each animation frame while the width changes.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = contentStartPad.value),
        contentAlignment = Alignment.TopStart,
    ) {
        // Reading traktWatchedSet.value here recomposes this scope when the set changes, and every
        // descendant reading LocalTraktWatched gets the new set.
        CompositionLocalProvider(LocalTraktWatched provides traktWatchedSet.value) {
            // The content is built here and drawn with Content() inside the provider, so any
            // lookup of LocalTraktWatched in its subtree sees the current set.
            TvMainScreenContent(
                onOpenMovie = onOpenMovie,
                onOpenSeries = onOpenSeries,
                requestedLiveChannelUrl = requestedLiveChannelUrl,
                selectedTab = selectedTab,
                onPlayMovie = onPlayMovie,
                onPlaySeries = onPlaySeries,
                homeViewModel = homeViewModel,
                isAppReady = isAppReady,
                onPlayChannel = onPlayChannel,
                scope = scope,
                drawerState = drawerState,
                tabFocusRequesters = tabFocusRequesters,
                focusManager = focusManager,
                onLogout = onLogout,
                onNavigateToEditProfile = onNavigateToEditProfile,
                onManageProfiles = onManageProfiles,
                homeHeroFocusToken = homeHeroFocusToken,
                isLiveTvSidebarVisible = isLiveTvSidebarVisible,
                isGuideSidebarVisible = isGuideSidebarVisible,
            ).Content()
        }
    }
}
