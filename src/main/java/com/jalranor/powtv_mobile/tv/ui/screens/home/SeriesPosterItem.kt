package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

internal class SeriesPosterItem(
    private val matched: MatchedTmdbTv,
    private val onOpenSeries: (Int) -> Unit,
) {

    @Composable
    operator fun invoke() {
      // The playlist name is used when TMDB gives no series name.
      val title = matched.tmdbTv.name ?: matched.playlistItem.name
      // The poster path is appended directly after the fixed w500 image base.
      val imageUrl = ServiceUrls.tmdbImage("w500", matched.tmdbTv.posterPath)
      // The click lambda is rebuilt when the callback or the item instance changes, so it never
      // opens a stale series. The series is opened by the playlist item's localId, not by a TMDB
      // id.
      val onClick = remember(onOpenSeries, matched) { { onOpenSeries(matched.playlistItem.localId) } }
      TvPosterCard(title = title, imageUrl = imageUrl, modifier = Modifier.width(PortraitCardWidth), onClick = onClick)
    }
}
