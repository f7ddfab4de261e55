/*
 * Shows one Trakt watchlist entry as a portrait poster card inside RowCardWrapper, which gets the
 * item's hero info and onHeroFocus. The whole traktWatchlist state is read only to check whether
 * this item sits at index 0, and in that case the card takes traktWatchlistFirstFocus.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard

/** Poster card for one Trakt watchlist item; a click opens the series or the movie. */
@Composable
internal fun TraktWatchlistItemContent(
    item: PlaylistItem,
    traktWatchlist: State<List<PlaylistItem>>,
    traktWatchlistFirstFocus: FocusRequester,
    onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    onOpenSeries: (Int) -> Unit,
    onOpenMovie: (Int) -> Unit,
) {
    RowCardWrapper(
        focusRequester = if (traktWatchlist.value.indexOf(item) == 0) traktWatchlistFirstFocus else null,
        heroInfo = item.toHero(),
        onHeroFocus = onHeroFocus,
    ) {
        // The click branches on streamType. SERIES passes localId to onOpenSeries, and every other
        // stream type goes to onOpenMovie.
        TvPosterCard(
            title = item.name, imageUrl = item.logoUrl,
            modifier = Modifier.width(PortraitCardWidth),
            tmdbId = item.tmdbId,
            onClick = {
                if (item.streamType == StreamType.SERIES) onOpenSeries(item.localId)
                else onOpenMovie(item.localId)
            },
        )
    }
}
