package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

internal class SeriesPosterItem(
    private val matched: MatchedTmdbTv,
    private val onOpenSeries: (Int) -> Unit,
) : (Composer, Int) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
      sourceInformation(composer, "C1734@89691L46,1730@89325L450:TvHomeScreen.kt#y1j0yi")
      // The card is skipped when nothing reported changed and the composer allows skipping.
      if (changed and 0x3 == 0x2 && composer.skipping) {
        composer.skipToGroupEnd()
        return
      }
      if (isTraceInProgress()) {
        traceEventStart(208977012, changed, -1, "com.jalranor.powtv_mobile.tv.ui.screens.home.TvHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TvHomeScreen.kt:1730)")
      }
      // The playlist name is used when TMDB gives no series name.
      val title = matched.tmdbTv.name ?: matched.playlistItem.name
      // The poster path is appended directly after the fixed w500 image base.
      val imageUrl = "https://image.tmdb.org/t/p/w500${matched.tmdbTv.posterPath}"
      val modifier = Modifier.width(PortraitCardWidth)
      composer.startReplaceGroup(-1166508358)
      sourceInformation(composer, "CC(remember):TvHomeScreen.kt#9igjgp")
      // The click lambda is rebuilt when the callback or the item instance changes, so it never
      // opens a stale series.
      val invalid = composer.changed(onOpenSeries) or composer.changedInstance(matched)
      var rememberedClick = composer.rememberedValue()
      if (invalid || rememberedClick === Composer.Empty) {
        // The series is opened by the playlist item's localId, not by a TMDB id.
        val click: () -> Unit = { onOpenSeries(matched.playlistItem.localId) }
        composer.updateRememberedValue(click)
        rememberedClick = click
      }
      val onClick = rememberedClick as () -> Unit
      composer.endReplaceGroup()
      TvPosterCard(title, imageUrl, modifier, 0.0f, null, null, null, null, null, onClick, null, composer, 384, 0, 1528)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
}
