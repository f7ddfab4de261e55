package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * This is the placeholder row, drawn with five 16:9 cards.
 */
internal class TrendingRowSkeleton(
    private val landscapeCardWidth: Dp,
) : (LazyItemScope, Composer, Int) -> Unit {

    override fun invoke(
      itemScope: LazyItemScope,
      composer: Composer,
      changed: Int,
    ) {
      sourceInformation(composer, "C1713@88308L124:TvHomeScreen.kt#y1j0yi")
      // When the change mask reports no relevant change and the composer allows skipping, the
      // placeholder is left as it was.
      if ((changed and 0x11) == 16 && composer.skipping) {
        composer.skipToGroupEnd()
        return
      }
      if (isTraceInProgress()) {
        traceEventStart(1657985717, changed, -1, "com.jalranor.powtv_mobile.tv.ui.screens.home.TvHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TvHomeScreen.kt:1713)")
      }
      // 16f / 9f is about 1.78. landscapeCardWidth and 18.dp match the trending row's card width
      // and gap, so change them together.
      TvRowSkeleton(landscapeCardWidth, 16f / 9f, 5, 18.dp, 12.dp, null, composer, 28080, 0x20)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
}
