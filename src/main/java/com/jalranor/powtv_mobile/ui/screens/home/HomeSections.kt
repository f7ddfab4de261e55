/*
 * Draws the home screen rows, each as a Column holding a header and a horizontal row, and draws
 * nothing at all when its list is empty. The TMDB movie and series sections use
 * ScalingCarouselRow, which hands each item a scale and an alpha for its card. The playlist
 * sections use a LazyRow with 16dp side padding and 12dp spacing, and build each item's key from
 * its localId so that items keep their identity when the list changes. Only the TMDB sections pass
 * onShowAll, so only their headers show the show-all button. The two cards at the end choose
 * between logo and backdrop in opposite order.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.components.ScalingCarouselRow
import com.jalranor.powtv_mobile.ui.theme.Dimens
import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

// Les rangées de l'accueil : un titre (avec « Tout voir » vers la liste TMDB complète) et une
// rangée horizontale de cartes. Une rangée vide ne dessine rien.

@Composable
private fun HomeSectionHeader(title: String, onShowAll: (() -> Unit)? = null) {
    // The title takes weight 1f, so it fills whatever width the optional button leaves and is cut
    // to one line with an ellipsis instead of pushing the button off the row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The default null hides the button, which is how every playlist section gets a plain
        // title.
        if (onShowAll != null) {
            TextButton(onClick = onShowAll) {
                Text(stringResource(R.string.show_all), color = MaterialTheme.colorScheme.onSurfaceVariant)
                ComposableSingletonsHomeScreen.lambda8()
            }
        }
    }
}

/** Affiches de films TMDB trouvés dans la playlist, en carrousel. */
@Composable
internal fun PosterMovieSection(
    title: String,
    items: List<MatchedTmdbMovie>,
    favoriteIds: Set<Int>,
    posterWidth: Dp,
    source: String,
    onMovieClick: (MatchedTmdbMovie) -> Unit,
    onFavoriteToggle: (Int, Boolean) -> Unit,
    onShowAll: () -> Unit,
) {
    // Returning before any layout means an empty row leaves no header and no vertical padding
    // behind.
    if (items.isEmpty()) return
    // The card content is built once from the callbacks and the favourite set, then applied to
    // each movie with the scale and alpha the carousel computes for its position.
    val card = PosterMovieCarouselItem(posterWidth, onMovieClick, source, favoriteIds, onFavoriteToggle)
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        HomeSectionHeader(title, onShowAll)
        ScalingCarouselRow(items = items) { movie, scale, alpha ->
            with(card) { invoke(movie, scale, alpha) }
        }
    }
}

/** Films TMDB numérotés (1, 2, 3…), les cartes se chevauchant sous le chiffre. */
@Composable
internal fun RankedMovieSection(
    title: String,
    items: List<MatchedTmdbMovie>,
    favoriteIds: Set<Int>,
    posterWidth: Dp,
    source: String,
    onMovieClick: (MatchedTmdbMovie) -> Unit,
    onFavoriteToggle: (Int, Boolean) -> Unit,
    onShowAll: () -> Unit,
) {
    if (items.isEmpty()) return
    // The ranked card receives the whole list and the poster width as a raw float, along with each
    // movie, scale and alpha.
    val card = RankedMovieItemContent(items, posterWidth.value, onMovieClick, source, favoriteIds, onFavoriteToggle)
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        HomeSectionHeader(title, onShowAll)
        // A negative spacing of -15dp makes each card overlap the previous one by 15dp, and the
        // 12dp start padding is narrower than the 16dp used elsewhere.
        ScalingCarouselRow(
            items = items,
            contentPadding = PaddingValues(start = 12.dp, end = 16.dp),
            spacing = (-15).dp,
        ) { movie, scale, alpha ->
            card(this, movie, scale, alpha)
        }
    }
}

/** Affiches de séries TMDB trouvées dans la playlist, en carrousel. */
@Composable
internal fun PosterSeriesSection(
    title: String,
    items: List<MatchedTmdbTv>,
    favoriteIds: Set<Int>,
    posterWidth: Dp,
    source: String,
    onSeriesClick: (MatchedTmdbTv) -> Unit,
    onFavoriteToggle: (Int, Boolean) -> Unit,
    onShowAll: () -> Unit,
) {
    if (items.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        HomeSectionHeader(title, onShowAll)
        // The carousel's alpha is ignored here; only the scale reaches the series card, together
        // with the width as a float.
        ScalingCarouselRow(items = items) { series, scale, _ ->
            PosterSeriesItem(series, posterWidth.value, 0f, scale, onSeriesClick, source, favoriteIds, onFavoriteToggle)
        }
    }
}

/** Éléments de la playlist (films récents, historique et liste Trakt). */
@Composable
internal fun RecentMoviesSection(
    title: String,
    items: List<PlaylistItem>,
    posterWidth: Dp,
    onItemClick: (PlaylistItem) -> Unit,
) {
    if (items.isEmpty()) return
    val card = RecentMoviesItemContent(items, posterWidth, onItemClick)
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // No onShowAll is given, so this header has no show-all button.
        HomeSectionHeader(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Items are addressed by index: the key and contentType mappers and the card all look
            // up the item at that index in the same list.
            items(
                count = items.size,
                key = RecentMoviesItemKey({ (it as PlaylistItem).localId }, items) as (Int) -> Any,
                contentType = RecentMoviesItemContentType(RecentMoviesDefaultContentType.INSTANCE, items),
            ) { index -> card(this, index) }
        }
    }
}

/** Reprise de lecture : carte avec progression, retrait par la croix. */
@Composable
internal fun ContinueWatchingSection(
    title: String,
    items: List<ContinueWatchingUi>,
    cardWidth: Dp,
    screenScope: String,
    onItemClick: (ContinueWatchingUi) -> Unit,
    onRemove: (Int) -> Unit,
) {
    if (items.isEmpty()) return
    val card = ContinueWatchingItemContent(
        items, cardWidth, { onItemClick(it as ContinueWatchingUi) }, screenScope, { onRemove(it as Int) },
    )
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        HomeSectionHeader(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The key comes from the nested item's localId, and removal reports an Int to onRemove
            // rather than the whole entry.
            items(
                count = items.size,
                key = ContinueWatchingKeyMapper({ (it as ContinueWatchingUi).item.localId }, items) as (Int) -> Any,
                contentType = ContinueWatchingContentTypeMapper(ContinueWatchingItemsNullKey, items),
            ) { index -> card(this, index) }
        }
    }
}

/** Dernières chaînes : un appui lance la lecture. */
@Composable
internal fun LiveRecentSection(
    title: String,
    items: List<PlaylistItem>,
    cardWidth: Dp,
    onChannelClick: (PlaylistItem) -> Unit,
) {
    if (items.isEmpty()) return
    val card = LiveRecentItemContent(items, cardWidth, onChannelClick)
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        HomeSectionHeader(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each live channel is keyed by its localId, so two entries with the same localId
            // would collide.
            items(
                count = items.size,
                key = HomeScreenLiveRecentItemsKey({ it.localId }, items),
                contentType = HomeScreenLiveRecentItemsContentType(HomeScreenLiveRecentItemsNullKey.INSTANCE, items),
            ) { index -> with(card) { invoke(index) } }
        }
    }
}

/** Favoris : ouvrir, ou retirer par le cœur. */
@Composable
internal fun FavoritesSection(
    title: String,
    items: List<PlaylistItem>,
    cardWidth: Dp,
    screenScope: String,
    onItemClick: (PlaylistItem) -> Unit,
    onToggleFavorite: (PlaylistItem) -> Unit,
) {
    if (items.isEmpty()) return
    val card = FavoritesSectionItemsContent(items, cardWidth, onItemClick, onToggleFavorite)
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        HomeSectionHeader(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(
                count = items.size,
                key = FavoritesSectionItemsKey({ "${screenScope}_${(it as PlaylistItem).localId}" }, items) as (Int) -> Any,
                contentType = FavoritesSectionItemsContentType(FavoritesSectionItemsKeyDefault, items),
            ) { index -> card(this, index) }
        }
    }
}

/** Carte d'affiche d'un élément de catégorie. */
@Composable
internal fun StandardItemCard(item: PlaylistItem) {
    Card(
        modifier = Modifier.width(Dimens.posterWidthMobile).height(Dimens.posterHeightMobile),
        shape = MaterialTheme.shapes.large,
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
    ) {
        // The logo comes first and the backdrop is the fallback, drawn over a black background
        // that shows while the image loads or when both are missing.
        PosterArt(item.logoUrl ?: item.backdropUrl, item.name, Modifier.fillMaxSize().background(Color.Black), item.tmdbId)
    }
}

/** Carte large d'un élément mis en avant : l'image de fond, sinon l'affiche. */
@Composable
internal fun FeaturedItemCard(item: PlaylistItem) {
    Card(
        modifier = Modifier.width(Dimens.featuredCardWidthMobile).height(Dimens.liveCardHeightTablet),
        shape = MaterialTheme.shapes.large,
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
    ) {
        // This order is the reverse of StandardItemCard, because the wide card favours the
        // backdrop; its height comes from Dimens.liveCardHeightTablet.
        PosterArt(item.backdropUrl ?: item.logoUrl, item.name, Modifier.fillMaxSize().background(Color.Black), item.tmdbId)
    }
}
