/*
 * Fills a ranked movie card with its poster and a heart toggle at the top-left, as content placed
 * inside a caller's ColumnScope. Favourite state is read from the caller's favoriteIds by localId.
 * Taps report the requested new state through onToggleFavorite, so the icon changes only after the
 * caller updates that set.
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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.utils.sharedPoster
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie

/**
 * Innhold for rangert filmkort, med animert favorittknapp.
 */
@Composable
internal fun ColumnScope.RankedMovieCardContent(
    movie: MatchedTmdbMovie,
    origin: String,
    favoriteIds: Set<Int>,
    onToggleFavorite: (Int, Boolean) -> Unit,
) {
    // The Box takes all the space the column gives it. The poster is drawn first and the button on
    // top of it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The poster clips itself to the theme's large shape, where the series card gets its shape
        // from Card instead. A null posterPath gives a null URL, a null title gives an empty
        // description, and the shared key is origin, an underscore, then localId.
        PosterArt(
            url = movie.tmdb.posterPath?.let { ServiceUrls.tmdbImage("w500", it) },
            contentDescription = movie.tmdb.title ?: "",
            modifier = Modifier
                .fillMaxSize()
                .clip(MaterialTheme.shapes.large)
                .sharedPoster("${origin}_${movie.localId}"),
            tmdbId = movie.tmdb.id
        )

        // The check is keyed by localId, the same id that is passed to onToggleFavorite.
        val isFavorite = movie.localId in favoriteIds
        // The button sends the opposite of the current state, so a favourite movie reports false.
        IconButton(
            onClick = { onToggleFavorite(movie.localId, !isFavorite) },
            modifier = Modifier.align(Alignment.TopStart)
        ) {
            // Flipping isFavorite scales the new icon in on a bouncy spring while the old one
            // scales out in 150 ms.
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
