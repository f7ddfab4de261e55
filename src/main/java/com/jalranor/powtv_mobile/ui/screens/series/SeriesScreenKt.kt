/*
 * Builds the Compose UI for a series browsing screen. SeriesScreen collects the SeriesViewModel
 * state flows and picks one of three branches: an empty state, a shimmer skeleton, or a
 * pull-to-refresh container whose content comes from SeriesScreenBoxContent. The other composables
 * render pieces of that screen: an auto-advancing hero pager with a header overlay, a hero header
 * with backdrop and logo, horizontal rows of playlist items or TMDB-matched series, and their
 * poster cards. Heart taps on the cards travel back through an onToggle callback to
 * model.toggleFavorite. The LazyRow-based rows drop items with repeated localId before keying
 * them.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Tv
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.SubcomposeAsyncImage
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.components.EmptyState
import com.jalranor.powtv_mobile.ui.components.PlaylistSwitchButton
import com.jalranor.powtv_mobile.ui.components.ScalingCarouselRow
import com.jalranor.powtv_mobile.ui.components.ShimmerEffect
import com.jalranor.powtv_mobile.ui.components.ShimmerMovieSection
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv
import com.jalranor.powtv_mobile.ui.theme.Dimens
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import com.jalranor.powtv_mobile.ui.utils.bounceClick
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import kotlinx.coroutines.delay

/**
 * Maps the five fixed French category labels and "All" to localized resource strings. Any other
 * label is returned unchanged, so unknown category names are displayed exactly as received.
 */
@Composable
fun translateCategory(category: String): String = when (category) {
    "Toutes les séries" -> stringResource(R.string.all_series)
    "Liste Personnel" -> stringResource(R.string.personal_list)
    "Récemment regardé" -> stringResource(R.string.recently_watched)
    "Favoris" -> stringResource(R.string.favorites)
    "Reprendre" -> stringResource(R.string.resume)
    "All" -> stringResource(R.string.search_all)
    else -> category
}

/**
 * Collects the view model's state and picks one branch in order. The empty state shows when the
 * model reports empty and is not loading. The skeleton shows on a load with nothing yet to
 * display. In every other case the full content is shown inside a pull-to-refresh box.
 */
@Composable
fun SeriesScreen(
    navController: NavController,
    model: SeriesViewModel = hiltViewModel(),
    playerViewModel: GlobalPlayerViewModel
) {
    // Read here during composition because a CompositionLocal cannot be read inside the plain
    // onToggle lambda below.
    val haptic = LocalHapticFeedback.current
    // Shared by every heart button. It plays a long-press haptic, then passes the id and the
    // favorite state the tap asks for.
    val onToggle: (Int, Boolean) -> Unit = { id, fav -> 
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        model.toggleFavorite(id, fav) 
    }

    // These flows are kept as State objects rather than unwrapped, so they can be handed as-is to
    // SeriesScreenBoxContent. Only isLoading and isEmpty are unwrapped with by, because this
    // function branches on them directly.
    val categories = model.categories.collectAsState()
    val selectedCategory = model.selectedCategory.collectAsState()
    val categoryRows = model.categoryRows.collectAsState()
    val tmdbTrending = model.tmdbTrending.collectAsState()
    val tmdbRecentlyAdded = model.tmdbRecentlyAdded.collectAsState()
    val favoriteIds = model.favoriteIds.collectAsState()
    val favorites = model.favorites.collectAsState()
    val traktWatchlistItems = model.traktWatchlistItems.collectAsState()
    val traktHistoryItems = model.traktHistoryItems.collectAsState()
    val tvLogos = model.tvLogos.collectAsState()
    val recentIptv = model.recentIptv.collectAsState()
    val playbackProgress = model.playbackProgress.collectAsState()
    val recentlyWatched = model.recentlyWatched.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val isEmpty by model.isEmpty.collectAsState()
    val pullState = rememberPullToRefreshState()
    // Created before the early returns, so the same grid state is kept while the screen moves
    // between the empty, loading and content branches.
    val gridState = rememberLazyGridState()

    // Hero items: trending first, otherwise recently added, at most five
    val heroItems = remember(tmdbTrending.value, tmdbRecentlyAdded.value) {
        (if (tmdbTrending.value.isNotEmpty()) tmdbTrending.value else tmdbRecentlyAdded.value).take(5)
    }
    // True as soon as any list holds something. For example, if every list is empty except
    // categoryRows, which holds one row, this is true and a reload keeps that row visible instead
    // of showing the skeleton.
    val hasContent = !(heroItems.isEmpty() && recentIptv.value.isEmpty() && favorites.value.isEmpty() &&
        recentlyWatched.value.isEmpty() && tmdbTrending.value.isEmpty() && tmdbRecentlyAdded.value.isEmpty() &&
        categoryRows.value.isEmpty())

    // Checked first, but only when not loading. While a load is still running, an empty model
    // falls through to the skeleton or the content instead. Retry calls model.refresh().
    if (isEmpty && !isLoading) {
        EmptyState(
            title = stringResource(R.string.nothing_to_load),
            hint = stringResource(R.string.empty_hint),
            icon = Icons.Rounded.Tv,
            actionLabel = stringResource(R.string.retry),
            onAction = { model.refresh() }
        )
        return
    }

    // The skeleton appears only when nothing is available yet. It is a black 620dp shimmer block
    // followed by two shimmer rows with 150 by 200dp posters.
    if (isLoading && !hasContent) {
        Column(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(620.dp)
                    .background(Color.Black)
            ) {
                ShimmerEffect(modifier = Modifier.fillMaxSize())
            }
            ShimmerMovieSection("", 150.dp, 200.dp)
            ShimmerMovieSection("", 150.dp, 200.dp)
        }
        return
    }

    // isRefreshing is bound to isLoading, so the indicator also shows for loads the user did not
    // start by pulling. A pull calls model.refresh().
    PullToRefreshBox(
        isRefreshing = isLoading,
        onRefresh = { model.refresh() },
        state = pullState,
        modifier = Modifier.fillMaxSize()
    ) {
        // Builds the content from the collected states and the model, then invokes it with this
        // PullToRefreshBox's BoxScope as receiver.
        SeriesScreenBoxContent(
            gridState,
            heroItems,
            tvLogos,
            navController,
            tmdbTrending,
            favoriteIds,
            playbackProgress,
            onToggle,
            favorites,
            recentlyWatched,
            traktWatchlistItems,
            traktHistoryItems,
            tmdbRecentlyAdded,
            categories,
            selectedCategory,
            model,
            categoryRows,
            recentIptv,
        ).invoke(this)
    }
}

/**
 * Shows at most five items in a self-advancing horizontal pager. The title, the playlist switch
 * and the profile button are overlaid at the top, and dot indicators at the bottom when there is
 * more than one page. With no items it emits nothing.
 */
@Composable
internal fun HeroCarouselSection(
    stableItems: List<MatchedTmdbTv>,
    logoMap: Map<Int, String?>,
    height: Dp,
    onProfileClick: () -> Unit,
    onItemClick: (MatchedTmdbTv) -> Unit
) {
    // Returning here means a pager with zero pages is never created.
    if (stableItems.isEmpty()) return
    // Caps the list again even if the caller already did, and recomputes only when a different
    // stableItems list arrives. For example, eight items give five pages.
    val heroItems = remember(stableItems) { stableItems.take(5) }
    val pagerState = rememberPagerState(pageCount = { heroItems.size })
    
    // Keyed on the item count, so the loop restarts when the count changes and stops when the
    // composable leaves the screen. With a single item no loop runs.
    LaunchedEffect(heroItems.size) {
        if (heroItems.size > 1) {
            while (true) {
                delay(Dimens.carouselAutoScrollDelay) // Wait for next slide
                // Stop if the list is empty so the modulo below never divides by zero
                if (heroItems.isEmpty()) return@LaunchedEffect
                // Wraps around from the last page. With five items, page 4 gives (4 + 1) % 5 = 0.
                // Because the next page is counted from currentPage, a manual swipe moves the
                // cycle to wherever the user left it.
                val nextPage = (pagerState.currentPage + 1) % heroItems.size
                // If an animation is interrupted, for example by a user drag taking over the
                // pager, runCatching keeps the loop alive. When the effect itself is cancelled,
                // the next delay throws and ends it.
                runCatching { pagerState.animateScrollToPage(nextPage) }
            }
        }
    }

    Box(
        Modifier
            .fillMaxWidth()
            .height(height)
            .background(Color.Black)
    ) {
        // HeroCarouselPage receives the same capped list used for the page count, so page indexes
        // always stay inside heroItems.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            with(HeroCarouselPage(heroItems, logoMap, onItemClick)) { invoke(page) }
        }
        
        // Header overlay
        Row(
            Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = stringResource(R.string.series_title),
                style = MaterialTheme.typography.headlineMedium,
                color = Color.White,
                fontWeight = FontWeight.SemiBold
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The playlist switch and the profile button sit side by side, spaced 10dp apart
                // on the right of the header.
                PlaylistSwitchButton()
                Surface(
                    modifier = Modifier
                        .size(44.dp)
                        .glassCircle(),
                    shape = CircleShape,
                    color = Color.Transparent
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        IconButton(onClick = onProfileClick) {
                            Icon(Icons.Rounded.Person, "Profil", tint = Color.White)
                        }
                    }
                }
            }
        }

        // Page indicators at the bottom
        if (heroItems.size > 1) {
            Row(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // The dot for the current page is 10dp and fully white, and the other dots are 8dp
                // at 40% alpha. Reading pagerState.currentPage here makes the dots update as the
                // pager moves.
                repeat(heroItems.size) { index ->
                    val color = if (pagerState.currentPage == index) Color.White else Color.White.copy(alpha = 0.4f)
                    Box(
                        modifier = Modifier
                            .padding(2.dp)
                            .clip(CircleShape)
                            .background(color)
                            .size(if (pagerState.currentPage == index) 10.dp else 8.dp)
                    )
                }
            }
        }
    }
}

/**
 * A full-size clickable hero with layers drawn in order: a crossfading backdrop image, a gradient
 * into the screen background, a fixed badge, and a title shown as a logo or as uppercase text.
 */
@Composable
internal fun MediaHeroHeader(
    imageUrl: String?,
    subtitle: String?,
    logoUrl: String?,
    onClick: () -> Unit
) {
    // The gradient ends in the theme background color, so the hero blends into the content drawn
    // below it without a visible edge.
    val surfaceColor = MaterialTheme.colorScheme.background
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // Keyed on the URL, so switching to another image fades between the old and new backdrop.
        // A shimmer fills the area while the image loads.
        Crossfade(targetState = imageUrl, label = "series-hero") { url ->
            SubcomposeAsyncImage(
                model = url,
                contentDescription = subtitle,
                modifier = Modifier.fillMaxSize(),
                loading = { ShimmerEffect(modifier = Modifier.fillMaxSize()) },
                contentScale = ContentScale.Crop
            )
        }
        // The gradient starts 100px from the top. endY is not set, so it runs to the bottom of the
        // box and ends fully opaque in the background color, behind the badge and title.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.2f),
                            surfaceColor.copy(alpha = 0.85f),
                            surfaceColor
                        ),
                        startY = 100f
                    )
                )
        )
        
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 24.dp, vertical = 40.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The badge text is fixed and does not depend on which item is shown.
            Surface(
                modifier = Modifier.padding(bottom = 12.dp),
                shape = RoundedCornerShape(4.dp),
                color = Color(0xFFE50914).copy(alpha = 0.9f)
            ) {
                Text(
                    text = "⭐ Top 1 Séries",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold
                )
            }

            // Title priority: a non-blank logoUrl shows the logo image, and if that image fails,
            // the uppercase subtitle (or empty text when subtitle is null) is shown instead. With
            // no logo, a non-blank subtitle is shown as text. With both blank, no title is drawn.
            if (!logoUrl.isNullOrBlank()) {
                SubcomposeAsyncImage(
                    model = logoUrl,
                    contentDescription = subtitle,
                    modifier = Modifier
                        .height(80.dp)
                        .width(220.dp),
                    error = {
                        Text(
                            text = subtitle?.uppercase() ?: "",
                            color = Color.White,
                            style = MaterialTheme.typography.headlineLarge.copy(
                                shadow = Shadow(
                                    color = Color.Black.copy(alpha = 0.9f),
                                    blurRadius = 16f
                                )
                            ),
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    },
                    contentScale = ContentScale.Fit
                )
            } else if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle.uppercase(),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineLarge.copy(
                        shadow = Shadow(
                            color = Color.Black.copy(alpha = 0.9f),
                            blurRadius = 16f
                        )
                    ),
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}

/**
 * A titled horizontal row of playlist items whose cards also get the favorite toggle. It emits
 * nothing for an empty list.
 */
@Composable
internal fun FavoritesSection(
    title: String,
    items: List<PlaylistItem>,
    posterWidth: Dp,
    posterHeight: Dp,
    sectionKey: String,
    onItemClick: (PlaylistItem) -> Unit,
    onToggle: (Int, Boolean) -> Unit
) {
    if (items.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 4.dp)) {
        Text(text = title, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Lazy list keys must be unique, so items with a localId already seen are dropped,
            // keeping the first. For example, [A(1), B(2), C(1)] becomes [A, B].
            val rowItems = items.distinctBy { it.localId }
            // The key is built from the same localId selector used for deduplication, so each
            // remaining item gets a distinct key.
            items(
                rowItems.size,
                key = FavoritesItemsKey({ it.localId }, rowItems),
                contentType = FavoritesItemsContentType(FavoritesItemsNoKey, rowItems),
            ) { index ->
                FavoritesItemsContent(rowItems, posterWidth, posterHeight, onItemClick, sectionKey, onToggle)(this, index)
            }
        }
    }
}

/**
 * A titled row of playlist items with watch progress taken from the progress map. It emits nothing
 * for an empty list.
 */
@Composable
internal fun CategoryCarouselSection(
    title: String,
    items: List<PlaylistItem>,
    progress: Map<Int, Float>,
    posterWidth: Dp,
    posterHeight: Dp,
    sectionKey: String,
    onShowAll: (() -> Unit)?,
    onItemClick: (PlaylistItem) -> Unit
) {
    if (items.isEmpty()) return

    Column(modifier = Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 2.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onBackground
            )
            // The forward arrow appears only when a callback is supplied. Passing null leaves just
            // the title.
            if (onShowAll != null) {
                IconButton(onClick = onShowAll) {
                    Icon(
                        Icons.AutoMirrored.Rounded.ArrowForward,
                        stringResource(R.string.search_all),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }

        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Repeated localId values are removed first, for the same unique-key reason as in
            // FavoritesSection.
            val rowItems = items.distinctBy { it.localId }
            items(
                rowItems.size,
                key = CategoryCarouselItemsKey({ it.localId }, rowItems),
                contentType = CategoryCarouselItemsContentType(CategoryCarouselItemsNoKey, rowItems),
            ) { index ->
                CategoryCarouselItemsContent(rowItems, progress, posterWidth, posterHeight, sectionKey, onItemClick)(this, index)
            }
        }
    }
}

/**
 * A fixed-size poster card. A tap runs onClick, and a long press runs the handler returned by
 * traktLongPress(item). The inner content gets the section key and the progress fraction.
 */
@Composable
internal fun PlaylistPosterCard(
    item: PlaylistItem,
    progress: Float,
    posterWidth: Dp,
    posterHeight: Dp,
    sectionKey: String,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .width(posterWidth)
            .height(posterHeight)
            .bounceClick(onClick = onClick, onLongClick = traktLongPress(item)),
        shape = MaterialTheme.shapes.large,
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        PlaylistPosterCardContent(item, sectionKey, progress).run { invoke() }
    }
}

/**
 * Ranked row drawn through ScalingCarouselRow. Unlike the LazyRow-based rows, items are not
 * deduplicated here. Each entry is rendered by RankedTmdbRowItem, which also receives the whole
 * list. The index and the other parameters supplied by the carousel are ignored.
 */
@Composable
internal fun RankedTmdbRow(
    title: String,
    items: List<MatchedTmdbTv>,
    favoriteIds: Set<Int>,
    progress: Map<Int, Float>,
    posterWidth: Dp,
    posterHeight: Dp,
    sectionKey: String,
    onItemClick: (MatchedTmdbTv) -> Unit,
    onToggle: (Int, Boolean) -> Unit
) {
    if (items.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = title, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground)
        // The negative spacing pulls each slot 15dp into the previous one. With a 120dp poster,
        // each slot is 165dp wide but the next slot starts 150dp after it.
        ScalingCarouselRow(
            items = items, 
            contentPadding = PaddingValues(start = 12.dp, end = 16.dp),
            spacing = (-15).dp
        ) { item, _, _ ->
            RankedTmdbRowItem(item, items, progress, favoriteIds, posterWidth, posterHeight, sectionKey, onItemClick, onToggle)
        }
    }
}

/**
 * The column is 45dp wider and the box 30dp taller than the poster. The card is padded by 45dp at
 * the start and 30dp at the bottom, so the poster sits top-right and leaves an L-shaped gutter.
 * The 120sp rank numeral is drawn from the bottom-start corner into that gutter and over the
 * poster's lower-left edge.
 */
@Composable
internal fun RankedTmdbCard(
    item: MatchedTmdbTv, 
    rank: Int, 
    isFavorite: Boolean, 
    progress: Float, 
    posterWidth: Dp, 
    posterHeight: Dp, 
    sectionKey: String, 
    onClick: () -> Unit, 
    onToggle: (Int, Boolean) -> Unit
) {
    // This name is shared by the long-press handler and the card content. A null name becomes the
    // localized untitled string.
    val name = item.tmdb.name ?: stringResource(R.string.untitled)
    // The URL is null when posterPath is null or blank. Otherwise it is the w500 TMDB image URL
    // built by ServiceUrls.tmdbImage.
    val posterUrl = item.tmdb.posterPath?.takeIf { it.isNotBlank() }?.let { ServiceUrls.tmdbImage("w500", it) }
    
    Column(
        modifier = Modifier
            .width(45.dp + posterWidth)
            .bounceClick(onClick = onClick, onLongClick = traktLongPress(item.tmdb.id, false, name, item.localId)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Poster Card with offset
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp + posterHeight),
            contentAlignment = Alignment.TopStart
        ) {
            Card(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 45.dp, bottom = 30.dp),
                shape = MaterialTheme.shapes.large,
                elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
            ) {
                RankedTmdbCardContent(item, sectionKey, posterUrl, name, onToggle, isFavorite, progress).run { invoke() }
            }

            // Rank number: white outline behind, black fill in front
            Text(
                text = rank.toString(),
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = 5.dp, y = 0.dp)
                    .zIndex(1f),
                color = Color.White,
                style = MaterialTheme.typography.displayLarge.copy(
                    fontSize = 120.sp,
                    fontWeight = FontWeight.Black,
                    drawStyle = Stroke(width = 12f, miter = 10f, join = StrokeJoin.Round)
                )
            )
            // Drawn at zIndex 2 over the identical stroked text at zIndex 1. Its black fill covers
            // the inner half of the 12px white stroke, leaving a white outline. Both numerals sit
            // above the card at the default zIndex 0.
            Text(
                text = rank.toString(),
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = 5.dp, y = 0.dp)
                    .zIndex(2f),
                color = Color.Black,
                style = MaterialTheme.typography.displayLarge.copy(
                    fontSize = 120.sp,
                    fontWeight = FontWeight.Black
                )
            )
        }
    }
}

/**
 * A plain, unranked row of TMDB-matched series in a LazyRow, with repeated localId values removed
 * before keying. It emits nothing for an empty list.
 */
@Composable
internal fun TmdbNormalRow(
    title: String, 
    items: List<MatchedTmdbTv>, 
    favoriteIds: Set<Int>, 
    progress: Map<Int, Float>, 
    posterWidth: Dp, 
    posterHeight: Dp, 
    sectionKey: String, 
    onItemClick: (MatchedTmdbTv) -> Unit, 
    onToggle: (Int, Boolean) -> Unit
) {
    if (items.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 4.dp)) {
        Text(text = title, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val rowItems = items.distinctBy { it.localId }
            items(
                rowItems.size,
                key = TmdbNormalRowItemsKey({ it.localId }, rowItems),
                contentType = TmdbNormalRowItemsContentType(TmdbNormalRowItemsNoContentType, rowItems),
            ) { index ->
                TmdbNormalRowItem(rowItems, progress, favoriteIds, posterWidth, posterHeight, sectionKey, onItemClick, onToggle)
                    .invoke(this, index)
            }
        }
    }
}

/**
 * Same name fallback, poster URL rule and long-press arguments as RankedTmdbCard, but without the
 * rank gutter. The card is exactly posterWidth by posterHeight.
 */
@Composable
internal fun TmdbNormalCard(
    item: MatchedTmdbTv, 
    isFavorite: Boolean, 
    progress: Float, 
    posterWidth: Dp, 
    posterHeight: Dp, 
    sectionKey: String, 
    onClick: () -> Unit, 
    onToggle: (Int, Boolean) -> Unit
) {
    val name = item.tmdb.name ?: stringResource(R.string.untitled)
    val posterUrl = item.tmdb.posterPath?.takeIf { it.isNotBlank() }?.let { ServiceUrls.tmdbImage("w500", it) }
    
    Column(
        modifier = Modifier
            .width(posterWidth)
            .bounceClick(onClick = onClick, onLongClick = traktLongPress(item.tmdb.id, false, name, item.localId)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(posterHeight),
            shape = MaterialTheme.shapes.large,
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            TmdbNormalCardBody(item, sectionKey, posterUrl, name, onToggle, isFavorite, progress).invoke(this)
        }
    }
}

/**
 * A full-width card 240dp high that shows the item's logoUrl cropped to fill it. A 60% black bar
 * at the bottom shows the name in up to two lines, and a null name shows empty text. It uses a
 * plain clickable, with no bounce effect and no long press.
 */
@Composable
fun SeriesCard(
    series: PlaylistItem,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(240.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            SubcomposeAsyncImage(
                model = series.logoUrl,
                contentDescription = series.name,
                modifier = Modifier.fillMaxSize(),
                loading = { ShimmerEffect(modifier = Modifier.fillMaxSize()) },
                contentScale = ContentScale.Crop
            )
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                color = Color.Black.copy(alpha = 0.6f)
            ) {
                Text(
                    text = series.name.orEmpty(),
                    modifier = Modifier.padding(8.dp),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
