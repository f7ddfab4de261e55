package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard

// Couleurs des cartes de l'accueil
internal val BgCard = Color(0xFF141414)
internal val TextPrimary = Color(0xFFFFFFFF)
internal val TextSecondary = Color(0xFFB3B3B3)
internal val AccentRed = Color(0xFFE50914)

/** Width of the 2:3 posters of the home rows. */
internal val PortraitCardWidth = 140.dp

/**
 * One titled row of the home screen. [onFocused] runs when focus enters the row (the screen snaps
 * the row into place); cards are keyed by [key] and laid out [spacing] apart.
 */
@Composable
internal fun <T> TvRow(
    title: String,
    items: List<T>,
    key: (T) -> Any,
    spacing: Dp = 14.dp,
    onFocused: () -> Unit,
    content: @Composable (T) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { if (it.hasFocus) onFocused() },
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(start = 56.dp, top = 8.dp),
            color = TextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        TvRowContent(spacing, key, items, content)()
    }
}

/**
 * Wraps one card of a row: the row's first card carries [focusRequester], and every focus change
 * reports the card's [heroInfo] to [onHeroFocus] with whether the card now holds focus.
 */
@Composable
internal fun RowCardWrapper(
    focusRequester: FocusRequester?,
    heroInfo: HeroInfo?,
    onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { onHeroFocus(heroInfo, it.hasFocus) },
    ) {
        content()
    }
}

/** A 16:9 card of [width]: image (or title), title and subtitle over a gradient, progress bar. */
@Composable
internal fun TvLandscapeCard(
    title: String,
    imageUrl: String?,
    width: Dp,
    subtitle: String? = null,
    progress: Float? = null,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.width(width).aspectRatio(16f / 9f),
        shape = CardDefaults.shape(RoundedCornerShape(12.dp)),
        colors = CardDefaults.colors(containerColor = BgCard),
        scale = CardDefaults.scale(focusedScale = 1.06f),
        border = CardDefaults.border(
            focusedBorder = Border(BorderStroke(3.dp, Color.White), RoundedCornerShape(12.dp)),
        ),
    ) {
        with(TvLandscapeCardContent(imageUrl, title, progress, subtitle)) { Content() }
    }
}

/** A Top 10 poster with its rank drawn large beside it. */
@Composable
internal fun TvTop10Card(
    rank: Int,
    title: String,
    posterUrl: String?,
    onClick: () -> Unit,
) {
    Row(verticalAlignment = Alignment.Bottom) {
        Text(
            text = rank.toString(),
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 84.sp,
            fontWeight = FontWeight.Black,
            lineHeight = 84.sp,
        )
        TvPosterCard(
            title = title,
            imageUrl = posterUrl,
            modifier = Modifier.width(PortraitCardWidth),
            onClick = onClick,
        )
    }
}

/** Placeholder row while the TMDB rows load: [count] blank cards of [cardWidth] and [aspectRatio]. */
@Composable
internal fun TvRowSkeleton(
    cardWidth: Dp,
    aspectRatio: Float,
    count: Int,
    spacing: Dp,
    cornerRadius: Dp = 12.dp,
) {
    Column(Modifier.fillMaxWidth()) {
        Box(
            Modifier
                .padding(start = 56.dp, top = 12.dp)
                .width(180.dp)
                .height(18.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.White.copy(alpha = 0.08f))
        )
        Row(
            modifier = Modifier.padding(PaddingValues(horizontal = 56.dp, vertical = 12.dp)),
            horizontalArrangement = Arrangement.spacedBy(spacing),
        ) {
            repeat(count) {
                Box(
                    Modifier
                        .width(cardWidth)
                        .aspectRatio(aspectRatio)
                        .clip(RoundedCornerShape(cornerRadius))
                        .background(Color.White.copy(alpha = 0.08f))
                )
            }
        }
    }
}
