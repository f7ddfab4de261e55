/*
 * Draws the home hero: a black box of fixed height that shows, in priority order, an
 * auto-advancing pager over the items, a shimmer while TMDB loads, or the TMDB error text, with
 * the top bar always drawn last on top. The pager's page count follows items.size. One effect
 * loops forever, stepping one page with wrap-around, whenever there is more than one item. A
 * second effect requests a series logo for the page on screen only when that series id is not yet
 * a key in seriesLogos. HeroSlide renders one page with a parallax image, a gradient, an optional
 * badge, a logo or title, and an overview.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.components.DotsIndicator
import com.jalranor.powtv_mobile.ui.components.PlaylistSwitchButton
import com.jalranor.powtv_mobile.ui.components.PowUi
import com.jalranor.powtv_mobile.ui.components.ShimmerEffect
import com.jalranor.powtv_mobile.ui.theme.Dimens
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv
import kotlinx.coroutines.delay

/**
 * Hero de l'accueil : les pages défilent seules, la barre du haut reste par-dessus. Sans page, un
 * reflet pendant le chargement TMDB, sinon l'erreur TMDB quand la playlist a du contenu.
 */
@Composable
internal fun HomeHero(
    items: List<Any>,
    movieLogos: Map<Int, String?>,
    seriesLogos: Map<Int, String?>,
    tmdbLoading: Boolean,
    tmdbEnabled: Boolean,
    tmdbError: String?,
    heroHeight: Dp,
    onShowProfileSheet: () -> Unit,
    activeUserProfile: UserProfile?,
    onMovieClick: (MatchedTmdbMovie) -> Unit,
    onSeriesClick: (MatchedTmdbTv) -> Unit,
    onRequestSeriesLogo: (Int) -> Unit,
) {
    // The black background is what remains visible when none of the three branches below applies,
    // and behind images that are still loading.
    Box(
        modifier = Modifier.fillMaxWidth().height(heroHeight).background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // Branch order matters: existing items take precedence over tmdbLoading, so a reload with
        // items present keeps the pager instead of switching to the shimmer.
        if (items.isNotEmpty()) {
            // The pageCount lambda reads items.size, so the pager follows the list size across
            // recompositions.
            val pagerState = rememberPagerState(pageCount = { items.size })
            // Défilement automatique, revenant à la première page après la dernière.
            LaunchedEffect(items.size) {
                // With a single item the effect finishes at once and no timer runs.
                if (items.size > 1) {
                    // The effect is keyed on items.size only, so a new list of the same size keeps
                    // this loop running. The loop ends only when the effect is cancelled.
                    while (true) {
                        delay(Dimens.carouselAutoScrollDelay)
                        // The modulo wraps the pager around: with 3 items, page 2 goes to (2 + 1)
                        // % 3 = 0. runCatching keeps an interrupted scroll from ending the loop.
                        // Once the effect is cancelled, the next delay still stops it.
                        runCatching { pagerState.animateScrollToPage((pagerState.currentPage + 1) % items.size) }
                    }
                }
            }
            // Le logo d'une série n'est demandé qu'au moment où sa page s'affiche.
            LaunchedEffect(pagerState.currentPage, items) {
                // getOrNull covers a current page past the end of a shrunk list. The safe cast
                // skips pages that are not series.
                val tv = items.getOrNull(pagerState.currentPage) as? MatchedTmdbTv
                // The test is containsKey, so a series whose stored logo is null is not requested
                // again. The effect re-runs on every page change and on every new list.
                if (tv != null && !seriesLogos.containsKey(tv.tmdb.id)) onRequestSeriesLogo(tv.tmdb.id)
            }
            // One page object is built per composition and shared by every page index.
            val page = HomeHeroPagerPage(pagerState, items, movieLogos, onMovieClick, seriesLogos, onSeriesClick)
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { index ->
                page.invoke(this, index)
            }
            // Same more-than-one threshold as the auto-scroll, so dots appear only when pages
            // actually rotate.
            if (items.size > 1) {
                Box(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp)) {
                    // selectedIndex follows currentPage, so the highlighted dot moves whether the
                    // user swipes or the auto-scroll turns the page.
                    DotsIndicator(totalDots = items.size, selectedIndex = pagerState.currentPage)
                }
            }
        } else if (tmdbLoading) {
            ShimmerEffect(modifier = Modifier.fillMaxSize())
        } else if (tmdbEnabled && !tmdbError.isNullOrBlank()) {
            // Needs TMDB enabled and a non-blank error. If no branch applies, only the black box
            // and the top bar show.
            Text(
                text = tmdbError,
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                color = PowUi.textSecond,
                textAlign = TextAlign.Center,
            )
        }
        // Drawn after the branches inside the same Box, so it sits above the pager, the shimmer or
        // the error in every case.
        HomeTopBar(
            modifier = Modifier.align(Alignment.TopCenter),
            activeUserProfile = activeUserProfile,
            onShowProfileSheet = onShowProfileSheet,
        )
    }
}

/**
 * Une page du hero. [pageOffset] est l'écart à la page posée (0 pour la page affichée) : l'image
 * glisse à demi-vitesse pour l'effet de profondeur.
 */
@Composable
internal fun HeroSlide(
    title: String,
    imageUrl: String?,
    logoUrl: String?,
    badge: String?,
    overview: String?,
    pageOffset: Float,
    onClick: () -> Unit,
) {
    // Read here so the gradient ends on the theme background and blends into the content below the
    // hero.
    val background = MaterialTheme.colorScheme.background
    Box(modifier = Modifier.fillMaxSize().clickable(onClick = onClick)) {
        // Parallax: translationX = pageOffset × width × 0.5. For example, an offset of 0.4 on a
        // 1000 px slide shifts the image by 200 px. Offset 0 leaves it in place.
        SubcomposeAsyncImage(
            model = imageUrl,
            contentDescription = title,
            modifier = Modifier.fillMaxSize().graphicsLayer { translationX = pageOffset * size.width * 0.5f },
            loading = ComposableSingletonsHomeScreen.lambda3,
            contentScale = ContentScale.Crop,
        )
        // The gradient starts 100 px down and goes from transparent through 20% black and 85%
        // background to solid background, so the bottom text sits on an even backdrop.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.2f), background.copy(alpha = 0.85f), background),
                    startY = 100f,
                ),
            ),
        )
        // The text block is pinned to the bottom, 40 dp above the edge, and centered horizontally.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null badge draws nothing. Any other value draws the label in a small rounded pill.
            if (badge != null) {
                Surface(
                    modifier = Modifier.padding(bottom = 12.dp),
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFFE50914).copy(alpha = 0.9f),
                ) {
                    Text(
                        text = badge,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The logo is used only when it is non-null and non-blank. ContentScale.Fit keeps its
            // aspect ratio inside the 220×80 dp box. Otherwise the title text is shown.
            if (!logoUrl.isNullOrBlank()) {
                AsyncImage(
                    model = logoUrl,
                    contentDescription = title,
                    modifier = Modifier.height(80.dp).width(220.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // The text fallback is capped at two lines with an ellipsis, so long titles do not
                // push the overview out.
                Text(
                    text = title,
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // A null or blank overview is omitted entirely. A shown overview is capped at three
            // lines.
            if (!overview.isNullOrBlank()) {
                Text(
                    text = overview,
                    modifier = Modifier.padding(top = 10.dp),
                    color = Color.White.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Barre du haut de l'accueil : titre, bascule de playlist et avatar (vers les réglages). */
@Composable
internal fun HomeTopBar(
    modifier: Modifier,
    activeUserProfile: UserProfile?,
    onShowProfileSheet: () -> Unit,
) {
    // statusBarsPadding moves the row below the status bar insets before the fixed paddings apply.
    // SpaceBetween puts the title at the start and the controls at the end.
    Row(
        modifier = modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp).padding(top = 16.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = stringResource(R.string.home_title),
            style = MaterialTheme.typography.headlineMedium,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            PlaylistSwitchButton()
            // A transparent 44 dp circular Surface carries the glassCircle styling around the
            // avatar button.
            Surface(
                modifier = Modifier.size(44.dp).glassCircle(),
                shape = CircleShape,
                color = Color.Transparent,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // A new HomeTopBarAvatar is built and invoked on each composition. A tap only
                    // calls onShowProfileSheet.
                    IconButton(onClick = onShowProfileSheet) { HomeTopBarAvatar(activeUserProfile)() }
                }
            }
        }
    }
}
