/*
 * Builds the subtitle and backdrop URL for one featured movie, then wraps its card in
 * RowCardWrapper. RowCardWrapper also receives the movie's hero info and the hero-focus callback.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie

@Composable
internal fun tvHomeScreenFeaturedMovieRow(
    tmdbFeaturedMovies: State<List<MatchedTmdbMovie>>,
    landscapeCardWidth: Dp,
    onOpenMovie: (Int) -> Unit,
    onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    featuredMoviesFirstFocus: FocusRequester,
    matched: MatchedTmdbMovie,
) {
    val backdrop = matched.tmdbMovie.backdropPath?.let { ServiceUrls.tmdbImage("w780", it) }
    // A missing rating, or one of zero or below, is dropped; 6.84 becomes "★ 6.8".
    val rating = matched.tmdbMovie.voteAverage?.takeIf { it > 0 }?.let { "★ %.1f".format(it) }
    // The year is the first four characters of the release date, e.g. "2019" from "2019-05-24". A
    // blank date gives no year.
    val year = matched.tmdbMovie.releaseDate?.take(4)?.takeIf { it.isNotBlank() }
    // With both parts the subtitle reads "★ 6.8  ·  2019"; with neither part it is null.
    val subtitle = listOfNotNull(rating, year).joinToString("  ·  ").takeIf { it.isNotBlank() }
    // Only the entry that indexOf finds at position 0 of the current list gets the row's
    // first-focus requester. Every other card gets null.
    RowCardWrapper(
        focusRequester = if (tmdbFeaturedMovies.value.indexOf(matched) == 0) featuredMoviesFirstFocus else null,
        heroInfo = matched.toHero(),
        onHeroFocus = onHeroFocus,
        content = { tvHomeScreenFeaturedCardContent(matched, backdrop, landscapeCardWidth, subtitle, onOpenMovie) },
    )
}
