/*
 * Builds one poster card for the series carousel, with PosterArt filling a fixed-height Card and a
 * heart button placed over it at the top-left. Favourite state is not stored here. It is read from
 * the caller's favoriteIds by localId, and taps report the requested new state back through
 * onToggleFavorite.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.utils.bounceClick
import com.jalranor.powtv_mobile.ui.utils.sharedPoster
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

/**
 * Posterkort for serie-karusellen, med animert favorittknapp.
 */
@Composable
internal fun LazyItemScope.PosterSeriesItem(
    series: MatchedTmdbTv,
    cardWidth: Float,
    carouselOffset: Float,
    carouselScale: Float,
    onSeriesClick: (MatchedTmdbTv) -> Unit,
    origin: String,
    favoriteIds: Set<Int>,
    onToggleFavorite: (Int, Boolean) -> Unit,
) {
    // Width comes from the caller in dp (cardWidth 140f gives 140.dp), and height is fixed at
    // 250.dp. The long press gets the TMDB id, the name (or an empty string when it is null) and
    // localId.
    Card(
        shape = MaterialTheme.shapes.large,
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        modifier = Modifier
            .width(cardWidth.dp)
            .height(250.dp)
            .bounceClick(
                onLongClick = traktLongPress(series.tmdb.id, false, series.tmdb.name ?: "", series.localId),
                onClick = { onSeriesClick(series) }
            )
    ) {
        // Children stack in order, so the poster draws first and the favourite button sits on top
        // of it.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A null posterPath gives a null URL; otherwise the URL is built with the w500 size.
            // The sharedPoster key joins origin and localId, so origin "home" and localId 42 give
            // "home_42".
            PosterArt(
                url = series.tmdb.posterPath?.let { ServiceUrls.tmdbImage("w500", it) },
                contentDescription = series.tmdb.name ?: "",
                modifier = Modifier
                    .fillMaxSize()
                    .sharedPoster("${origin}_${series.localId}"),
                tmdbId = series.tmdb.id
            )

            // Membership is checked by localId, not the TMDB id, and is recomputed on every
            // recomposition.
            val isFavorite = series.localId in favoriteIds
            // The callback gets the negation of the current state, and the icon changes only once
            // the caller updates favoriteIds.
            IconButton(
                onClick = { onToggleFavorite(series.localId, !isFavorite) },
                modifier = Modifier.align(Alignment.TopStart)
            ) {
                // When isFavorite flips, the new icon scales in on a bouncy, low-stiffness spring
                // while the old one scales out over 150 ms.
                AnimatedContent(
                    targetState = isFavorite,
                    transitionSpec = {
                        scaleIn(animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow)) togetherWith
                                scaleOut(animationSpec = tween(150))
                    },
                    label = "favorite_animation"
                ) { favorite ->
                    Icon(
                        imageVector = if (favorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = if (favorite) "Fjern fra favoritter" else "Legg til i favoritter",
                        modifier = Modifier.size(28.dp),
                        tint = Color.Red
                    )
                }
            }
        }
    }
}
