/*
 * Lays out the featured-movies section of the home list as a horizontal TvRow titled from
 * resources. Each matched movie is drawn by tvHomeScreenFeaturedMovieRow. When the row gains focus
 * it calls snapToRow with the "featured_movies" key. That call passes the caller's shared scope,
 * snap job, list state, section keys and last-focused section, so this row's scrolling is
 * coordinated with the other home sections.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Items are keyed by localId. The first-focus requester and hero callback are passed down so the
 * first card can take initial focus and each card can update the hero.
 */
@Composable
internal fun LazyItemScope.TvHomeScreenFeaturedMoviesItem(
    tmdbFeaturedMovies: State<List<MatchedTmdbMovie>>,
    lastFocusedSection: MutableState<String>,
    sectionKeys: State<List<String>>,
    scope: CoroutineScope,
    userFocused: MutableState<Boolean>,
    listState: LazyListState,
    rowTrailingPx: Int,
    snapJob: AtomicReference<Job?>,
    onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    featuredMoviesFirstFocus: FocusRequester,
    onOpenMovie: (Int) -> Unit,
    landscapeCardWidth: Dp,
) {
    // The focus lambda is remembered on most of its inputs, but userFocused is not among the keys.
    // The lambda therefore keeps the MutableState it was first built with.
    TvRow(
        title = stringResource(R.string.featured_movies),
        items = tmdbFeaturedMovies.value,
        key = remember { { item: MatchedTmdbMovie -> item.localId } },
        onFocused = remember(lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob) {
            { snapToRow(scope, snapJob, userFocused, lastFocusedSection, sectionKeys, listState, rowTrailingPx, "featured_movies") }
        },
        spacing = 18.dp,
        content = { matched ->
            tvHomeScreenFeaturedMovieRow(tmdbFeaturedMovies, landscapeCardWidth, onOpenMovie, onHeroFocus, featuredMoviesFirstFocus, matched)
        },
    )
}
