/*
 * Renders a TV search screen: a title and query field, a row of stream-type filter tabs, then
 * either an empty-state message or an adaptive grid of result cards. The query, results and
 * selected filter are read from SearchViewModel flows as Compose state, and typing goes back
 * through onSearchQueryChanged, so the view model runs the search and this screen only shows its
 * output. Three FocusRequesters link D-pad movement: the field takes focus on first composition,
 * DPAD_DOWN from it jumps to the first filter tab, and the tab and grid builders receive the
 * requesters for their own moves. Each card shows an image or a text fallback, a type badge, and
 * the title overlaid while focused.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.SubcomposeAsyncImage
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.ui.components.CustomTvTextField
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel

// Inline color tokens
internal val BgBase     = Color(0xFF000000)
internal val BgCard     = Color(0xFF141414)
/**
 * Besides its name, this shade is the flat fill that ShimmerBox draws.
 */
internal val BorderDim  = Color(0xFF2A2A32)
/**
 * Used both as the badge fill and as the focused card's glow colour, so changing it restyles both.
 */
internal val AccentRed  = Color(0xFFE50914)
internal val TextPri    = Color(0xFFFFFFFF)
internal val TextSec    = Color(0xFF9090A0)
internal val TextMuted  = Color(0xFF505060)

/**
 * Draws a plain BorderDim box whose size comes entirely from the caller's modifier; nothing in it
 * animates.
 */
@Composable
internal fun ShimmerBox(modifier: Modifier = Modifier) {
    Box(modifier.background(BorderDim))
}

/**
 * The three click callbacks are not called here; they are handed to the grid item builder together
 * with the result list and the filter requester.
 */
@Composable
fun TvSearchScreen(
    model: SearchViewModel = hiltViewModel(),
    onMovieClicked: (String, Int) -> Unit,
    onSeriesClicked: (Int) -> Unit,
    onPlayLiveChannel: (String) -> Unit
) {
    // collectAsState makes each emission of these flows recompose the screen.
    val query by model.searchQuery.collectAsState()
    val rawResults by model.searchResults.collectAsState()
    // Deduplicate by localId
    val results = remember(rawResults) { rawResults.distinctBy { it.localId } }
    // Kept as a State object rather than a delegated value, so the tab builder reads the current
    // filter itself instead of receiving a snapshot.
    val selectedFilterState = model.selectedFilter.collectAsState()

    // remember keeps the same requester across recompositions; requestFocus only works once the
    // requester is attached to a composed node.
    val searchFocusRequester = remember { FocusRequester() }
    val filterFirstFocusRequester = remember { FocusRequester() }
    val gridFocusRequester = remember { FocusRequester() }
    var isSearchFocused by remember { mutableStateOf(false) }

    // Runs once when the screen enters composition; runCatching swallows the exception
    // requestFocus throws if the field is not yet attached.
    LaunchedEffect(Unit) {
        runCatching { searchFocusRequester.requestFocus() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BgBase)
            .padding(start = 24.dp, top = 24.dp, end = 24.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(com.jalranor.powtv_mobile.tv.R.string.search_page_title),
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
                color = TextPri,
                modifier = Modifier.padding(end = 32.dp)
            )

            // weight(1f) gives the field all row width left after the title, at a fixed 56dp
            // height.
            Box(modifier = Modifier.weight(1f).height(56.dp)) {
                CustomTvTextField(
                    value = query,
                    onValueChange = { model.onSearchQueryChanged(it) },
                    placeholder = stringResource(com.jalranor.powtv_mobile.tv.R.string.search_placeholder),
                    leadingIcon = Icons.Default.Search,
                    modifier = Modifier
                        .fillMaxSize()
                        .focusRequester(searchFocusRequester)
                        .onPreviewKeyEvent { keyEvent: androidx.compose.ui.input.key.KeyEvent ->
                            if (keyEvent.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN &&
                                keyEvent.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
                                // Only the ACTION_DOWN of DPAD_DOWN is intercepted, in the preview
                                // pass before the text field sees the key; the matching key-up and
                                // all other keys fall through.
                                runCatching { filterFirstFocusRequester.requestFocus() }
                                // Returning true consumes the press, so the default focus search
                                // does not also move focus from the field.
                                true
                            } else {
                                false
                            }
                        }
                        .onFocusChanged { isSearchFocused = it.isFocused }
                )
            }
        }

        // Filter Tabs
        val filters = listOf(
            null to stringResource(com.jalranor.powtv_mobile.tv.R.string.search_all),
            StreamType.LIVE to stringResource(com.jalranor.powtv_mobile.tv.R.string.search_channels),
            StreamType.MOVIE to stringResource(com.jalranor.powtv_mobile.tv.R.string.search_movies),
            StreamType.SERIES to stringResource(com.jalranor.powtv_mobile.tv.R.string.search_series)
        )
        // Each tab pairs a StreamType with its label, with null meaning no type filter and placed
        // first as the All tab.
        LazyRow(
            modifier = Modifier.padding(bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Keys come from the enum name, or "all" for the null entry, e.g. StreamType.MOVIE
            // gives "MOVIE", which keeps the four tab keys distinct.
            items(
                count = filters.size,
                key = ItemKeyAt({ ((it as Pair<*, *>).first as StreamType?)?.name ?: "all" }, filters),
                contentType = ContentTypeAt(NullItemKey, filters),
            ) { index ->
                FilterButtonContent(
                    filters,
                    filters,
                    filterFirstFocusRequester,
                    results,
                    model,
                    selectedFilterState,
                    searchFocusRequester,
                    gridFocusRequester,
                )(this, index)
            }
        }

        // The blank check comes first, so a query of only spaces shows the search prompt rather
        // than the no-results message even when results is empty.
        if (query.isBlank()) {
            EmptyStateView(Icons.Default.Search, stringResource(com.jalranor.powtv_mobile.tv.R.string.search_placeholder))
        } else if (results.isEmpty()) {
            EmptyStateView(Icons.Default.Close, stringResource(com.jalranor.powtv_mobile.tv.R.string.search_no_results))
        } else {
            // Adaptive fits as many columns of at least 160dp as the width allows: with 676dp of
            // usable width and 16dp spacing, (676 + 16) / (160 + 16) gives 3 columns; the 64dp
            // bottom padding leaves space under the last row.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 64.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Lazy grid keys must be unique or the grid throws, and deduplicating by localId
                // guarantees that for the localId keys below.
                val distinctResults = results.distinctBy { it.localId }
                items(
                    count = distinctResults.size,
                    key = ResultKeyFunction({ _, item -> item.localId }, distinctResults),
                    contentType = ResultContentType(distinctResults),
                ) { index ->
                    ResultGridItemContent(
                        distinctResults,
                        gridFocusRequester,
                        onMovieClicked,
                        onSeriesClicked,
                        onPlayLiveChannel,
                        filterFirstFocusRequester,
                    )(this, index)
                }
            }
        }
    }
}

/**
 * Fills the remaining space and centres an icon over a message; the icon is decorative, hence the
 * null content description.
 */
@Composable
private fun EmptyStateView(icon: androidx.compose.ui.graphics.vector.ImageVector, message: String) {
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The padding comes after size, so the icon is drawn in the top 64dp of its 80dp box.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(80.dp).padding(bottom = 16.dp),
                tint = TextMuted
            )
            Text(
                text = message,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
                color = TextSec
            )
        }
    }
}

/**
 * A fixed 160 by 240dp card that grows by 5% on focus and gains a white border and a red glow.
 */
@Composable
internal fun TvSearchResultCard(
    item: PlaylistItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Mirrors the card's focus so the name overlay below can appear only while the card is
    // focused.
    var focused by remember { mutableStateOf(false) }

    Card(
        onClick = onClick,
        modifier = modifier
            .width(160.dp)
            .height(240.dp)
            .onFocusChanged { focused = it.isFocused },
        shape = CardDefaults.shape(RoundedCornerShape(8.dp)),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(3.dp, TextPri),
                shape = RoundedCornerShape(8.dp)
            )
        ),
        glow = CardDefaults.glow(
            focusedGlow = Glow(AccentRed, 12.dp)
        )
    ) {
        // The backdrop is used only when logoUrl is null, not when it is blank: a logoUrl of ""
        // gives an imageUrl of "", so showImage is false and the text fallback appears even if
        // backdropUrl is set.
        val imageUrl = item.logoUrl ?: item.backdropUrl
        // Falls back to the text placeholder once the image fails to load
        val imageFailedState = remember(imageUrl) { mutableStateOf(false) }
        // Keyed on imageUrl, so a card that receives a new URL clears an earlier failure and tries
        // loading again.
        val imageFailed by imageFailedState
        val showImage = !imageUrl.isNullOrBlank() && !imageFailed
        Box(modifier = Modifier.fillMaxSize()) {
            if (showImage) {
                // The error slot receives the failure state holder, which lets a failed load
                // switch the card to the text fallback on recomposition.
                SubcomposeAsyncImage(
                    model = imageUrl,
                    contentDescription = item.name,
                    modifier = Modifier.fillMaxSize().background(Color.Black),
                    loading = TvSearchLoadingPlaceholder,
                    error = { TvSearchResultCardErrorSlot(imageFailedState)(this, it) },
                    contentScale = ContentScale.Crop
                )
            } else {
                // Text-only fallback for a missing or failed image, showing up to four centred
                // lines of the name.
                Box(
                    modifier = Modifier.fillMaxSize().background(Color(0xFF1E1E1E)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = item.name,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 4,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        color = Color.White.copy(alpha = 0.92f),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(12.dp)
                    )
                }
            }

            // Type Badge
            Box(
                modifier = Modifier
                    .padding(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(AccentRed)
                    .padding(horizontal = 6.dp, vertical = 2.dp)
                    .align(Alignment.TopStart)
            ) {
                // This when is an expression with no else, so it compiles only because these
                // branches cover every StreamType; a new entry needs its own badge here.
                val badgeText = when (item.streamType) {
                    StreamType.LIVE -> "LIVE"
                    StreamType.MOVIE -> stringResource(com.jalranor.powtv_mobile.tv.R.string.badge_movie)
                    StreamType.SERIES -> stringResource(com.jalranor.powtv_mobile.tv.R.string.badge_series)
                }
                Text(
                    text = badgeText,
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // The name overlay is skipped for the text fallback, which already shows the name;
            // startY is in pixels, so the top 120px of the gradient stay transparent.
            if (focused && showImage) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.9f)),
                                startY = 120f
                            )
                        )
                )
                // Anchored to the bottom-left over the darkest part of the gradient and cut to two
                // lines.
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(12.dp)
                )
            }
        }
    }
}
