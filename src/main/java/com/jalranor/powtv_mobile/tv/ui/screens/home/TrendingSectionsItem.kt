/*
 * Renders the Top-10 movies row as a lazy-list item, turning the first ten matched trending movies
 * into ranked poster cards inside a TvRow. When focus enters the row, it calls snapToRow with the
 * shared scroll state, snap job and section keys under the "top10" key. Each card reports its hero
 * info through onHeroFocus and opens its movie by playlist localId.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Lazy-list item content of the Top-10 movies row, built from the first ten TMDB trending movies.
 */
internal class TrendingSectionsItem(
    private val lastFocusedSection: MutableState<String>,
    private val sectionKeys: State<List<String>>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val rowTrailingPx: Int,
    private val snapJob: AtomicReference<Job?>,
    private val tmdbTrending: State<List<MatchedTmdbMovie>>,
    private val userFocused: MutableState<Boolean>,
    private val trendingMoviesFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val onOpenMovie: (Int) -> Unit,
) : @Composable ((LazyItemScope) -> Unit) {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
            // A list shorter than ten gives every item, and an empty list gives an empty row.
            val trendingItems = tmdbTrending.value.take(10)
            TvRow(
                stringResource(R.string.top_10_movies),
                trendingItems,
                key = { it.localId },
                spacing = 4.dp,
                onFocused = {
                    snapToRow(scope, snapJob, userFocused, lastFocusedSection, sectionKeys, listState, rowTrailingPx, "top10")
                },
            ) { m ->
                val i = trendingItems.indexOf(m) + 1
                // The rank comes from indexOf plus one, so the first item is rank 1; only that
                // card takes the first-focus requester, letting other code move focus onto it.
                val fr = if (i == 1) trendingMoviesFirstFocus else null
                RowCardWrapper(fr, m.toHero(), onHeroFocus) {
                    // When TMDB has no title, the playlist name is shown instead.
                    TvTop10Card(
                        rank = i,
                        title = m.tmdbMovie.title ?: m.playlistItem.name,
                        posterUrl = ServiceUrls.tmdbImage("w500", m.tmdbMovie.posterPath),
                        onClick = { onOpenMovie(m.playlistItem.localId) },
                    )
                }
            }
    }
}
