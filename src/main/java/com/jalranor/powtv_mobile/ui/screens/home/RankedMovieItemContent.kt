/*
 * Draws one card in a ranked movie row, with a large rank numeral overlapping its lower-left
 * corner. The rank is the movie's 1-based position in items. The column is 45dp wider than
 * cardWidth, and the card is inset by 45dp at the start and 30dp at the bottom. That leaves an
 * uncovered L-shaped strip where the numeral sits. A tap calls onMovieClick and a long press goes
 * to traktLongPress. The card body comes from RankedMovieCardContent, which gets the favorite set
 * and the toggle callback.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.utils.bounceClick
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie

/**
 * items should be the same list the row renders, because the rank is found by looking the movie up
 * in it.
 */
internal class RankedMovieItemContent(
    private val items: List<MatchedTmdbMovie>,
    private val cardWidth: Float,
    private val onMovieClick: (MatchedTmdbMovie) -> Unit,
    private val origin: String,
    private val favoriteIds: Set<Int>,
    private val onToggleFavorite: (Int, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scopeItem: LazyItemScope, movie: MatchedTmdbMovie, f: Float, f1: Float) {
        val it = movie
        // indexOf compares with equals, so equal entries share the rank of the first match, and a
        // movie absent from items gets rank 0. For example, the third entry (index 2) shows 3.
        val rank = items.indexOf(it) + 1
        // The extra 45dp matches the Card's 45dp start padding, so the card itself stays cardWidth
        // wide; with cardWidth 140 the column is 185dp and the card 140dp.
        Column(
            modifier = Modifier
                .width((cardWidth + 45f).dp)
                .bounceClick(
                    onLongClick = traktLongPress(
                        it.tmdb.id,
                        true,
                        it.tmdb.title ?: "",
                        it.localId
                    ),
                    onClick = {
                        onMovieClick(it)
                    }
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // At 280dp tall with the Card's 30dp bottom padding, the card is 250dp tall, leaving a
            // 30dp band below it for the numeral.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(280.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 45.dp, end = 0.dp, top = 0.dp, bottom = 30.dp),
                    shape = MaterialTheme.shapes.large,
                    elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                ) {
                    RankedMovieCardContent(
                        movie = it,
                        origin = origin,
                        favoriteIds = favoriteIds,
                        onToggleFavorite = onToggleFavorite
                    )
                }

                // Stroke (outline) layer
                Text(
                    text = rank.toString(),
                    color = Color.White,
                    style = MaterialTheme.typography.displayLarge.copy(
                        fontSize = 120.sp,
                        fontWeight = FontWeight.Black,
                        drawStyle = Stroke(width = 12f, miter = 10f, join = StrokeJoin.Round)
                    ),
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(x = 5.dp)
                        .zIndex(1f)
                )

                // Fill layer
                Text(
                    text = rank.toString(),
                    color = Color.Black,
                    style = MaterialTheme.typography.displayLarge.copy(
                        fontSize = 120.sp,
                        fontWeight = FontWeight.Black
                    ),
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(x = 5.dp)
                        .zIndex(2f)
                )
            }
        }
    }
}
