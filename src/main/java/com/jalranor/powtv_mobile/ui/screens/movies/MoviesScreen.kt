/*
 * Draws the Movies tab. MoviesScreen collects the view model's flows and picks one of three views:
 * an empty state with a retry button, a loading skeleton, or a pull-to-refresh grid that receives
 * the collected State objects. The other composables are the parts of that grid: an auto-advancing
 * hero pager with a title bar, a single hero page, a ranked trending row with large outlined
 * numbers, and several LazyRow sections of posters. Every section returns early on an empty list,
 * and the three LazyRow sections remove items with a duplicate localId before using it as the row
 * key. Favorite toggles come back through one callback that plays haptic feedback before calling
 * the view model.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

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
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.platform.testTag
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
import com.jalranor.powtv_mobile.ui.components.ShimmerBox
import com.jalranor.powtv_mobile.ui.components.ShimmerMovieSection
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.theme.Dimens
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import com.jalranor.powtv_mobile.ui.utils.bounceClick
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import kotlinx.coroutines.delay

/**
 * Onglet Films : vide, squelette de chargement, puis la grille à tirer pour rafraîchir
 * ([PullToRefreshContent] → [MoviesGridContent]), dans cet ordre.
 */
@Composable
fun MoviesScreen(
    navController: NavController,
    viewModel: MoviesViewModel = hiltViewModel(),
    playerViewModel: GlobalPlayerViewModel,
) {
    // Read once here, so the shared favorite callback below can trigger haptics without reading
    // the CompositionLocal itself.
    val haptic = LocalHapticFeedback.current
    // Partagé par tous les cœurs : retour haptique, puis l'id et l'état de favori demandé.
    val handleToggleFavorite: (Int, Boolean) -> Unit = { id, target ->
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        viewModel.toggleFavorite(id, target)
    }

    // Les sections lisent elles-mêmes ces états, chacune dans son élément de grille.
    val categories = viewModel.categories.collectAsState()
    val selectedCategory = viewModel.selectedCategory.collectAsState()
    val categoryRows = viewModel.categoryRows.collectAsState()
    val tmdbTrending = viewModel.tmdbTrending.collectAsState()
    val favoriteIds = viewModel.favoriteIds.collectAsState()
    val favorites = viewModel.favorites.collectAsState()
    val traktWatchlistItems = viewModel.traktWatchlistItems.collectAsState()
    val traktHistoryItems = viewModel.traktHistoryItems.collectAsState()
    val recentIptv = viewModel.recentIptv.collectAsState()
    val playbackProgress = viewModel.playbackProgress.collectAsState()
    val recentlyWatched = viewModel.recentlyWatched.collectAsState()
    // isLoading and isEmpty are delegated values read here, so any change to them recomposes this
    // function and can change which of the three branches below is taken.
    val isLoading by viewModel.isLoading.collectAsState()
    val isEmpty by viewModel.isEmpty.collectAsState()
    val pullState = rememberPullToRefreshState()
    // Both states are remembered before the early returns, so they survive while the empty or
    // skeleton branch is shown.
    val gridState = rememberLazyGridState()

    // Le héros : les cinq premières tendances.
    val heroList = remember(tmdbTrending.value) { tmdbTrending.value.take(5) }
    // Le squelette ne s'affiche qu'au premier chargement ; ensuite la grille reste et
    // l'indicateur de rafraîchissement tourne.
    val hasContent = !(heroList.isEmpty() && recentIptv.value.isEmpty() && favorites.value.isEmpty() &&
        recentlyWatched.value.isEmpty() && traktWatchlistItems.value.isEmpty() &&
        traktHistoryItems.value.isEmpty() && categoryRows.value.isEmpty())

    // An empty result is shown only when no load is running. For example, isEmpty=true,
    // isLoading=true and hasContent=false falls through to the skeleton instead.
    if (isEmpty && !isLoading) {
        EmptyState(
            title = stringResource(R.string.nothing_to_load),
            hint = stringResource(R.string.empty_hint),
            icon = Icons.Rounded.Movie,
            actionLabel = stringResource(R.string.retry),
            onAction = { viewModel.refresh() },
        )
        // Returning here keeps the pull-to-refresh grid out of the composition entirely.
        return
    }

    // hasContent is true as soon as any one of the seven lists is non-empty. So a reload with only
    // favorites filled still keeps the grid and only spins the refresh indicator.
    if (isLoading && !hasContent) {
        Column(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            ShimmerBox(
                Modifier
                    .fillMaxWidth()
                    .height(Dimens.heroHeightMobile)
            )
            // Two placeholder rows with empty titles, sized with the same Dimens as the real
            // poster rows.
            ShimmerMovieSection("", Dimens.posterWidthMobile, Dimens.posterHeightMobile)
            ShimmerMovieSection("", Dimens.posterWidthMobile, Dimens.posterHeightMobile)
        }
        return
    }

    // isRefreshing follows isLoading directly, so a load started anywhere in the view model also
    // shows the indicator. onRefresh only asks the view model to reload.
    PullToRefreshBox(
        isRefreshing = isLoading,
        onRefresh = { viewModel.refresh() },
        state = pullState,
        modifier = Modifier.fillMaxSize()
    ) {
        // The grid content is built as a function over PullToRefreshBox's BoxScope and invoked
        // with it. heroList is passed already trimmed, while the rows receive their State objects
        // and read them themselves.
        PullToRefreshContent(
            gridState,
            heroList,
            viewModel.movieLogos,
            navController,
            tmdbTrending,
            favoriteIds,
            playbackProgress,
            handleToggleFavorite,
            favorites,
            recentlyWatched,
            traktWatchlistItems,
            traktHistoryItems,
            recentIptv,
            categories,
            selectedCategory,
            viewModel,
            categoryRows,
        ).invoke(this)
    }
}

/**
 * Carrousel du héros (cinq films au plus, avance seul), avec le titre de l'onglet, le changement
 * de playlist et le bouton des réglages par-dessus. Rien n'est dessiné pour une liste vide.
 */
@Composable
internal fun HeroCarouselSection(
    heroList: List<MatchedTmdbMovie>,
    movieLogos: Map<Int, String?>,
    heroHeight: Dp,
    onSettingsClick: () -> Unit,
    onMovieClick: (MatchedTmdbMovie) -> Unit,
) {
    // Returning before rememberPagerState means no pager state is created for an empty list.
    if (heroList.isEmpty()) return
    // The list is trimmed to five again, so callers may pass a longer one. It is remembered per
    // list instance.
    val heroItems = remember(heroList) { heroList.take(5) }
    // The page count is a lambda over heroItems, so the pager follows the trimmed size.
    val pagerState = rememberPagerState(pageCount = { heroItems.size })

    // The effect is keyed on the item count. The loop restarts when the count changes and is
    // cancelled with the coroutine when the section leaves composition.
    LaunchedEffect(heroItems.size) {
        // With a single item there is nothing to rotate, and no page dots are drawn below either.
        if (heroItems.size > 1) {
            while (true) {
                delay(Dimens.carouselAutoScrollDelay)
                // The index wraps to the first page: with five items on page 4, the next page is
                // (4 + 1) % 5 = 0.
                val nextPage = (pagerState.currentPage + 1) % heroItems.size
                // Un glissement de l'utilisateur interrompt l'animation en la faisant échouer.
                runCatching { pagerState.animateScrollToPage(nextPage) }
            }
        }
    }

    // The black background shows behind the pages while their images load.
    Box(
        Modifier
            .fillMaxWidth()
            .height(heroHeight)
            .background(Color.Black)
    ) {
        // Each page is rendered by HeroCarouselPage with its index. All pages share the same logo
        // map and click callback.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            HeroCarouselPage(heroItems, movieLogos, onMovieClick)(this, page)
        }

        // The bar is drawn after the pager in the same Box, so it sits above the images and stays
        // fixed while pages are swiped.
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
                text = stringResource(R.string.movies_title),
                style = MaterialTheme.typography.headlineMedium,
                color = Color.White,
                fontWeight = FontWeight.SemiBold
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                PlaylistSwitchButton()
                // A 44 dp transparent circle styled by glassCircle gives the settings button a
                // round backdrop. Taps go straight to onSettingsClick.
                Surface(
                    modifier = Modifier
                        .size(44.dp)
                        .glassCircle(),
                    shape = CircleShape,
                    color = Color.Transparent
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        IconButton(onClick = onSettingsClick, content = ComposableSingletonsMoviesScreen.lambda_2)
                    }
                }
            }
        }

        if (heroItems.size > 1) {
            Row(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                // Draws one dot per page. The current page's dot is 10 dp and opaque, the others
                // are 8 dp at 40% white. The dots follow currentPage during both swipes and
                // auto-scroll.
                repeat(heroItems.size) { index ->
                    val current = pagerState.currentPage == index
                    Box(
                        modifier = Modifier
                            .padding(2.dp)
                            .clip(CircleShape)
                            .background(if (current) Color.White else Color.White.copy(alpha = 0.4f))
                            .size(if (current) 10.dp else 8.dp)
                    )
                }
            }
        }
    }
}

/**
 * Une page du héros : l'image en fondu, un dégradé vers le fond du thème, le badge « film », puis
 * le logo du titre, ou à défaut son nom.
 */
@Composable
internal fun MediaHeroHeader(
    imageUrl: String?,
    title: String?,
    logoUrl: String?,
    onClick: () -> Unit,
) {
    // The gradient ends in the theme background colour, so the bottom of the hero matches the
    // content below it.
    val surfaceColor = MaterialTheme.colorScheme.background
    // A dark blurred shadow under the white title. It is shared by the plain-title branch and the
    // logo's error fallback.
    val titleStyle = MaterialTheme.typography.headlineLarge.copy(
        shadow = Shadow(color = Color.Black.copy(alpha = 0.9f), blurRadius = 16f)
    )
    // The whole page, image included, is a single click target.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(onClick = onClick)
    ) {
        // Crossfade is keyed on the URL, so changing imageUrl fades from the old poster to the new
        // one.
        Crossfade(targetState = imageUrl, label = "movies-hero") { url ->
            SubcomposeAsyncImage(
                model = url,
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
                loading = ComposableSingletonsMoviesScreen.lambda_3,
                contentScale = ContentScale.Crop
            )
        }
        // The gradient starts 100 px from the top. It runs from transparent, to 20% black, to the
        // theme background at 85% and then fully opaque at the bottom edge.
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
        // The 40 dp vertical padding lifts the badge and title off the bottom of the hero.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 24.dp, vertical = 40.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Surface(
                modifier = Modifier.padding(bottom = 12.dp),
                shape = RoundedCornerShape(4.dp),
                color = Color(0xFFE50914).copy(alpha = 0.9f),
                content = ComposableSingletonsMoviesScreen.lambda_4
            )
            // A logo takes priority over the title. If the logo fails to load, the error slot
            // shows the uppercased title, or an empty string when title is null. With no logo and
            // a blank title, no text is shown.
            if (!logoUrl.isNullOrBlank()) {
                SubcomposeAsyncImage(
                    model = logoUrl,
                    contentDescription = title,
                    modifier = Modifier
                        .height(80.dp)
                        .width(220.dp),
                    error = {
                        Text(
                            text = title?.uppercase() ?: "",
                            color = Color.White,
                            style = titleStyle,
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    },
                    contentScale = ContentScale.Fit
                )
            } else if (!title.isNullOrBlank()) {
                // title is known to be non-null and non-blank in this branch, so no fallback is
                // needed.
                Text(
                    text = title.uppercase(),
                    color = Color.White,
                    style = titleStyle,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}

/** Titre d'une rangée, commun à toutes les sections de l'onglet. */
@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onBackground
    )
}

/**
 * Rangée classée (1, 2, 3…) des tendances TMDB trouvées dans la playlist. Les cartes se
 * chevauchent de 15 dp pour que chaque chiffre se glisse contre l'affiche précédente.
 */
@Composable
internal fun RankedTmdbRow(
    title: String,
    items: List<MatchedTmdbMovie>,
    favoriteIds: Set<Int>,
    playbackProgress: Map<Int, Float>,
    posterWidthDp: Dp,
    posterHeightDp: Dp,
    testTag: String,
    onItemClick: (MatchedTmdbMovie) -> Unit,
    onToggleFavorite: (Int, Boolean) -> Unit,
) {
    // An empty list draws neither the title nor the row.
    if (items.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(testTag)
    ) {
        SectionTitle(title)
        // The start padding is 12 dp against 16 dp at the end. The card builder receives the full
        // items list along with the item and the scale and alpha that ScalingCarouselRow supplies.
        ScalingCarouselRow(
            items = items,
            contentPadding = PaddingValues(start = 12.dp, end = 16.dp),
            spacing = (-15).dp
        ) { item, scale, alpha ->
            RankedTmdbRowCardContent(
                items, playbackProgress, favoriteIds, posterWidthDp, posterHeightDp, testTag, onItemClick, onToggleFavorite,
            )(this, item, scale, alpha)
        }
    }
}

/**
 * Carte classée : 45 dp de plus en largeur et 30 dp en hauteur que l'affiche, pour le chiffre du
 * rang qui en chevauche le coin inférieur gauche (contour blanc, remplissage noir).
 */
@Composable
internal fun RankedTmdbCard(
    item: MatchedTmdbMovie,
    rank: Int,
    isFavorite: Boolean,
    watchProgress: Float,
    cardWidth: Dp,
    cardHeight: Dp,
    origin: String,
    onItemClick: () -> Unit,
    onToggleFavorite: (Int, Boolean) -> Unit,
) {
    // A null TMDB title falls back to the "untitled" string. That text is used for the long press,
    // the content and the description.
    val title = item.tmdb.title ?: stringResource(R.string.untitled)
    // A null or blank posterPath gives a null URL instead of an image request for an empty path.
    // Otherwise the path goes to tmdbImage with "w500".
    val posterUrl = item.tmdb.posterPath?.takeIf { it.isNotBlank() }?.let { ServiceUrls.tmdbImage("w500", it) }

    // The column is the poster width plus 45 dp, so a 110 dp poster gives a 155 dp wide card.
    Column(
        modifier = Modifier
            .width(45.dp + cardWidth)
            .bounceClick(onClick = onItemClick, onLongClick = traktLongPress(item.tmdb.id, true, title, item.localId))
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp + cardHeight)
        ) {
            // The card is inset 45 dp from the left and 30 dp from the bottom, so it keeps the
            // exact poster size. For example, a 110×160 dp poster sits in a 155×190 dp box,
            // leaving an L-shaped strip for the rank number.
            Card(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 45.dp, bottom = 30.dp),
                shape = MaterialTheme.shapes.large,
                elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
            ) {
                RankedTmdbCardContent(item, origin, posterUrl, title, onToggleFavorite, isFavorite, watchProgress)(this)
            }
            // Two Text layers share the same text and offset. This first one draws only a 12 px
            // white stroke at zIndex 1. The second fills the digits in black at zIndex 2 on top of
            // it. Together they give outlined numbers drawn over the card's corner.
            Text(
                text = rank.toString(),
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = 5.dp)
                    .zIndex(1f),
                color = Color.White,
                style = MaterialTheme.typography.displayLarge.copy(
                    fontSize = 120.sp,
                    fontWeight = FontWeight.Black,
                    drawStyle = Stroke(width = 12f, miter = 10f, join = StrokeJoin.Round)
                )
            )
            Text(
                text = rank.toString(),
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = 5.dp)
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

/** Rangée d'affiches avec un cœur qui retire le titre des favoris (favoris, reprise, Trakt). */
@Composable
internal fun FavoritesSection(
    title: String,
    items: List<PlaylistItem>,
    posterWidth: Dp,
    posterHeight: Dp,
    sectionId: String,
    onItemClick: (PlaylistItem) -> Unit,
    onToggleFavorite: (Int, Boolean) -> Unit,
) {
    // An empty list draws neither the title nor the row.
    if (items.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 4.dp)
            .testTag(sectionId)
    ) {
        SectionTitle(title)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // localId est la clé de la rangée : un doublon garde sa première occurrence.
            val rowItems = items.distinctBy { it.localId }
            // key and contentType are built from the de-duplicated list, so each index matches the
            // item that FavoritesItemContent reads.
            items(
                rowItems.size,
                key = FavoritesItemKey({ it.localId }, rowItems),
                contentType = FavoritesItemContentType(FavoritesNoContentType, rowItems),
            ) { index ->
                FavoritesItemContent(rowItems, posterWidth, posterHeight, onItemClick, sectionId, onToggleFavorite)(this, index)
            }
        }
    }
}

/**
 * Rangée d'une catégorie, avec la flèche « tout voir » quand [onViewAll] est donné ; la
 * progression de lecture de chaque affiche vient de [playbackProgress].
 */
@Composable
internal fun CategoryCarouselSection(
    title: String,
    items: List<PlaylistItem>,
    playbackProgress: Map<Int, Float>,
    posterWidthDp: Dp,
    posterHeightDp: Dp,
    testTag: String,
    onViewAll: (() -> Unit)?,
    onItemClick: (PlaylistItem) -> Unit,
) {
    // An empty list draws neither the title row nor the arrow.
    if (items.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp, bottom = 2.dp)
            .testTag(testTag)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            SectionTitle(title)
            // Without onViewAll, the row holds only the title, which stays at the start under
            // SpaceBetween.
            if (onViewAll != null) {
                IconButton(onClick = onViewAll, content = ComposableSingletonsMoviesScreen.lambda_6)
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Lazy list keys must be unique, so items with an already seen localId are dropped.
            // For example, [a(1), b(2), c(1)] becomes [a, b].
            val rowItems = items.distinctBy { it.localId }
            items(
                rowItems.size,
                key = CategoryCarouselItemKey({ it.localId }, rowItems),
                contentType = CategoryCarouselItemContentType(CategoryCarouselNoContentType, rowItems),
            ) { index ->
                CategoryCarouselItemContent(rowItems, playbackProgress, posterWidthDp, posterHeightDp, testTag, onItemClick)(this, index)
            }
        }
    }
}

/** Rangée des derniers films ajoutés à la playlist (appelée aussi par l'onglet Séries). */
@Composable
fun IptvRecentRow(
    title: String,
    items: List<PlaylistItem>,
    playbackProgress: Map<Int, Float>,
    cardWidth: Dp,
    cardHeight: Dp,
    origin: String,
    onItemClick: (PlaylistItem) -> Unit,
) {
    // An empty list draws nothing. origin is used both as the test tag and as the value passed to
    // each card.
    if (items.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp, bottom = 2.dp)
            .testTag(origin)
    ) {
        SectionTitle(title)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The row is de-duplicated by localId, as in the other rows, because localId is also
            // the item key.
            val rowItems = items.distinctBy { it.localId }
            items(
                rowItems.size,
                key = IptvRecentKeyOf({ it.localId }, rowItems),
                contentType = IptvRecentContentTypeOf(IptvRecentNoKey, rowItems),
            ) { index ->
                IptvRecentItemContent(rowItems, playbackProgress, cardWidth, cardHeight, origin, onItemClick)(this, index)
            }
        }
    }
}

/** Affiche d'un élément de la playlist : un appui ouvre, un appui long passe à Trakt. */
@Composable
internal fun PlaylistPosterCard(
    item: PlaylistItem,
    progress: Float,
    width: Dp,
    height: Dp,
    origin: String,
    onClick: () -> Unit,
) {
    // The card takes the caller's fixed size. bounceClick handles the tap, and the long press goes
    // to traktLongPress for the item. progress is passed to the card content.
    Card(
        modifier = Modifier
            .width(width)
            .height(height)
            .bounceClick(onLongClick = traktLongPress(item), onClick = onClick),
        shape = MaterialTheme.shapes.large,
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        PlaylistPosterCardContent(item, origin, progress)(this)
    }
}
