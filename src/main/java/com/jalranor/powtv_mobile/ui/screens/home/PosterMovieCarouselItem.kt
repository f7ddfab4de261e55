/*
 * Renders one movie poster as a 250 dp tall card in a lazy carousel, with a favorite heart button
 * overlaid at the top-left corner. A tap calls onMovieClick, a long press is handled by the value
 * traktLongPress returns, and tapping the heart passes the movie's local id and the flipped state
 * to onToggleFavorite. Favorite state is read from favoriteIds on each composition, so the heart
 * changes only when the caller supplies an updated set.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.utils.bounceClick
import com.jalranor.powtv_mobile.ui.utils.sharedPoster
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie

/**
 * The origin value prefixes the shared-poster key: for example, origin "home" with localId 42
 * gives "home_42". The favoriteIds set holds local ids, not TMDB ids.
 */
internal class PosterMovieCarouselItem(
    private val cardWidth: Dp,
    private val onMovieClick: (MatchedTmdbMovie) -> Unit,
    private val origin: String,
    private val favoriteIds: Set<Int>,
    private val onToggleFavorite: (Int, Boolean) -> Unit
) {

    // scale and alpha are supplied by the carousel row but not used here
    @Composable
    operator fun LazyItemScope.invoke(
        movie: MatchedTmdbMovie,
        scale: Float,
        alpha: Float
    ) {
        // Membership is checked by movie.localId, so the TMDB id plays no part in the favorite
        // state.
        val isFav = favoriteIds.contains(movie.localId)
        Card(
            modifier = Modifier.width(cardWidth).height(250.dp).bounceClick(
                onLongClick = traktLongPress(
                    tmdbId = movie.tmdb.id,
                    isMovie = true,
                    title = movie.tmdb.title ?: "",
                    localId = movie.localId
                )
            ) { onMovieClick(movie) },
            shape = MaterialTheme.shapes.large,
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                PosterArt(
                    url = movie.tmdb.posterPath?.let { ServiceUrls.tmdbImage("w500", it) },
                    contentDescription = movie.tmdb.title ?: "",
                    modifier = Modifier.fillMaxSize().sharedPoster("${origin}_${movie.localId}"),
                    tmdbId = movie.tmdb.id
                )
                IconButton(
                    onClick = { onToggleFavorite(movie.localId, !isFav) },
                    modifier = Modifier.align(Alignment.TopStart)
                ) {
                    Icon(
                        imageVector = if (isFav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = null,
                        tint = if (isFav) MaterialTheme.colorScheme.primary else Color.White
                    )
                }
            }
        }
    }
}
