/*
 * Thin LazyItemScope composables that the home column calls, one per row. Most of them build an
 * item object from their arguments and invoke it at once. Two call ComposableSingletonsHomeScreen
 * lambdas instead. Many forward State objects unread, so the values are read inside the item. The
 * call style varies per item: some pass this scope as the receiver, some call invoke() with no
 * scope, and some use with(...) { Content() }. Several convert Dp to a plain Float with .value
 * before passing it.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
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

// Les éléments de la colonne d'accueil (HomeScreenLazyContent), chacun rendu par sa classe d'élément.

@Composable
internal fun LazyItemScope.TrialBannerContent(isUrgent: Boolean, essaiViewModel: EssaiViewModel, daysLeft: Int) {
    // A new TrialLicenseItem is built on each composition and invoked without the item scope. Its
    // arguments are forwarded in the order received.
    TrialLicenseItem(isUrgent, essaiViewModel, daysLeft).invoke()
}

@Composable
internal fun LazyItemScope.ExpiredBannerContent() {
    // The lambda receives this scope as an ordinary argument, not as a receiver.
    ComposableSingletonsHomeScreen.lambda1(this)
}

@Composable
internal fun LazyItemScope.EmptyRowContent() {
    ComposableSingletonsHomeScreen.lambda2(this)
}

/** Hero du squelette : fond en reflet sous la barre du haut. */
@Composable
internal fun LazyItemScope.HeroSectionContent(
    heroWidth: Dp,
    activeUserProfile: State<UserProfile?>,
    showProfileSheet: MutableState<Boolean>,
) {
    // heroWidth.value passes the Dp as a Float in dp units (360.dp becomes 360f), not in pixels.
    HeroTopBarItem(heroWidth.value, activeUserProfile, showProfileSheet)(this)
}

@Composable
internal fun LazyItemScope.SkeletonPosterRowContent(posterWidth: Dp) {
    ShimmerMovieItemFirst(posterWidth.value)(this)
}

@Composable
internal fun LazyItemScope.SkeletonBannerContent(heroWidth: Dp) {
    ShimmerMovieItemSecond(heroWidth.value)(this)
}

/** Hero chargé : pages des tendances, logos, état TMDB et barre du haut. */
@Composable
internal fun LazyItemScope.HomeContentRowsContent(
    heroItems: List<Any>,
    sourceHasContent: Boolean,
    heroWidth: Dp,
    navController: NavController,
    viewModel: HomeViewModel,
    movieLogos: State<Map<Int, String?>>,
    seriesLogos: State<Map<Int, String?>>,
    tmdbLoading: State<Boolean>,
    tmdbError: State<String?>,
    showProfileSheet: MutableState<Boolean>,
    activeUserProfile: State<UserProfile?>,
) {
    // All State arguments are passed unread, so only the item's own reads decide what recomposes.
    HeroSectionItem(
        heroItems, sourceHasContent, heroWidth.value, navController, viewModel, movieLogos, seriesLogos,
        tmdbLoading, tmdbError, showProfileSheet, activeUserProfile,
    )(this)
}

@Composable
internal fun LazyItemScope.TrendingMoviesContent(
    posterWidth: Dp,
    navController: NavController,
    favoriteIds: Set<Int>,
    handleToggleFavorite: (Int, Boolean) -> Unit,
    items: State<List<MatchedTmdbMovie>>,
) {
    // favoriteIds moves to the front, and posterWidth stays a Dp here, unlike the shimmer items
    // above that take .value.
    RankedMoviesItem(favoriteIds, posterWidth, navController, handleToggleFavorite, items)(this)
}

@Composable
internal fun LazyItemScope.TrendingMoviesEmptyContent(posterWidth: Dp) {
    // The Dp is passed as is, unlike ShimmerMovieItemFirst and ShimmerMovieItemSecond, which
    // receive Float values.
    ShimmerTrendingItem(posterWidth)(this)
}

@Composable
internal fun LazyItemScope.FeaturedMoviesContent(
    posterWidth: Dp,
    navController: NavController,
    favoriteIds: Set<Int>,
    handleToggleFavorite: (Int, Boolean) -> Unit,
    items: State<List<MatchedTmdbMovie>>,
) {
    FeaturedMoviesItem(favoriteIds, posterWidth, navController, handleToggleFavorite, items)(this)
}

@Composable
internal fun LazyItemScope.FeaturedMoviesEmptyContent(posterWidth: Dp) {
    ShimmerFeaturedItem(posterWidth)(this)
}

@Composable
internal fun LazyItemScope.RecentMoviesContent(
    posterWidth: Dp,
    navController: NavController,
    items: State<List<PlaylistItem>>,
) {
    // This item is invoked with no scope, unlike the trending and featured rows.
    RecentMoviesItem(posterWidth, navController, items).invoke()
}

@Composable
internal fun LazyItemScope.TrendingSeriesContent(
    posterWidth: Dp,
    navController: NavController,
    favoriteIds: Set<Int>,
    handleToggleFavorite: (Int, Boolean) -> Unit,
    items: State<List<MatchedTmdbTv>>,
) {
    TrendingSeriesItem(favoriteIds, posterWidth, navController, handleToggleFavorite, items).invoke(this)
}

@Composable
internal fun LazyItemScope.TrendingSeriesEmptyContent(posterWidth: Dp) {
    TrendingSeriesShimmerItem(posterWidth).invoke(this)
}

@Composable
internal fun LazyItemScope.FeaturedSeriesContent(
    posterWidth: Dp,
    navController: NavController,
    favoriteIds: Set<Int>,
    handleToggleFavorite: (Int, Boolean) -> Unit,
    items: State<List<MatchedTmdbTv>>,
) {
    FeaturedSeriesItem(favoriteIds, posterWidth, navController, handleToggleFavorite, items).invoke(this)
}

@Composable
internal fun LazyItemScope.FeaturedSeriesEmptyContent(posterWidth: Dp) {
    FeaturedSeriesShimmerItem(posterWidth).invoke(this)
}

@Composable
internal fun LazyItemScope.ContinueWatchingSeriesContent(
    cardWidth: Dp,
    scope: CoroutineScope,
    viewModel: HomeViewModel,
    playerViewModel: GlobalPlayerViewModel,
    navController: NavController,
    items: List<ContinueWatchingUi>,
) {
    // items is a plain list here rather than a State, so the caller reads it. It moves first in
    // the argument order.
    RecentlyWatchedSeriesItem(items, cardWidth, scope, viewModel, playerViewModel, navController).invoke(this)
}

@Composable
internal fun LazyItemScope.ContinueWatchingMoviesContent(
    cardWidth: Dp,
    scope: CoroutineScope,
    viewModel: HomeViewModel,
    playerViewModel: GlobalPlayerViewModel,
    navController: NavController,
    items: List<ContinueWatchingUi>,
) {
    // The movies variant renders through the item's Content() member inside with, not through
    // invoke.
    with(ContinueWatchingItem(items, cardWidth, scope, viewModel, playerViewModel, navController)) { Content() }
}

@Composable
internal fun LazyItemScope.TraktHistoryContent(
    posterWidth: Dp,
    navController: NavController,
    items: State<List<PlaylistItem>>,
) {
    with(TraktHistoryItem(posterWidth, navController, items)) { Content() }
}

@Composable
internal fun LazyItemScope.TraktWatchlistContent(
    posterWidth: Dp,
    navController: NavController,
    items: State<List<PlaylistItem>>,
) {
    with(TraktWatchlistItem(posterWidth, navController, items)) { Content() }
}

@Composable
internal fun LazyItemScope.FavoritesContent(
    cardWidth: Dp,
    navController: NavController,
    handleToggleFavorite: (Int, Boolean) -> Unit,
    favorites: State<List<PlaylistItem>>,
    activeProfile: State<Profile?>,
    showVod: Boolean,
    showSeries: Boolean,
    showLive: Boolean,
) {
    // The favorites State and activeProfile State go through unread, together with the three show
    // flags unchanged.
    with(FavoritesItem(cardWidth, navController, handleToggleFavorite, favorites, activeProfile, showVod, showSeries, showLive)) {
        Content()
    }
}

@Composable
internal fun LazyItemScope.RecentChannelsContent(
    channelCardWidth: Dp,
    playerViewModel: GlobalPlayerViewModel,
    recentChannels: State<List<PlaylistItem>>,
) {
    // channelCardWidth is converted to a Float with .value before it is passed.
    RecentChannelsItem(channelCardWidth.value, playerViewModel, recentChannels)(this)
}
