/*
 * Renders the recent movies as a titled row of portrait poster cards, read from the recentMovies
 * state. Focusing the row calls snapToRow with the shared scroll state, snap job and section
 * bookkeeping, under the "recent_movies" key. The first card carries the row's entry focus
 * requester. Each card reports its hero info through onHeroFocus and opens its movie by localId
 * when clicked.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Recent movies row; focusing it snaps the list to the "recent_movies" section. */
@Composable
internal fun LazyItemScope.RecentMoviesRow(
    lastFocusedSection: MutableState<String>,
    sectionKeys: State<List<String>>,
    scope: CoroutineScope,
    listState: LazyListState,
    rowTrailingPx: Int,
    snapJob: AtomicReference<Job?>,
    recentMovies: State<List<PlaylistItem>>,
    userFocused: MutableState<Boolean>,
    recentMoviesFirstFocus: FocusRequester,
    onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    onOpenMovie: (Int) -> Unit,
) {
    val recentMoviesTitle =
        stringResource(R.string.recent_movies)
    val movies = recentMovies.value
    // Keys items by localId; remembered once, so TvRow gets the same key lambda on every
    // recomposition.
    val recentKey = remember<(PlaylistItem) -> Any> { { it: PlaylistItem -> it.localId } }
    // Remembered against the snapping inputs, so the row's focus callback is rebuilt only when one
    // of them changes.
    val onFocusRecent: () -> Unit =
        remember(lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob) {
            {
                // Passes the shared snap job and section state, naming this row by the
                // "recent_movies" key.
                snapToRow(
                    scope = scope,
                    snapJob = snapJob,
                    userFocused = userFocused,
                    lastFocusedSection = lastFocusedSection,
                    sectionKeys = sectionKeys,
                    listState = listState,
                    rowTrailingPx = rowTrailingPx,
                    key = "recent_movies",
                )
            }
        }
    TvRow(
        title = recentMoviesTitle,
        items = movies,
        key = recentKey,
        onFocused = onFocusRecent,
        content = { movie: PlaylistItem ->
            RowCardWrapper(
                focusRequester =
                    if (recentMovies.value.indexOf(movie) == 0) {
                        // indexOf reads the current list by equality, so only the card at index 0
                        // gets the requester; in a list of three movies, the first receives it and
                        // the other two get null.
                        recentMoviesFirstFocus
                    } else {
                        null
                    },
                heroInfo = movie.toHero(),
                onHeroFocus = onHeroFocus,
            ) {
                // The click handler is remembered per movie and callback, and it sends the movie's
                // localId rather than the item itself.
                TvPosterCard(
                    title = movie.name,
                    imageUrl = movie.logoUrl,
                    modifier = Modifier.width(PortraitCardWidth),
                    onClick = remember(onOpenMovie, movie) { { onOpenMovie(movie.localId) } },
                )
            }
        },
    )
}
