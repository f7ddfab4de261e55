package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv

/**
 * One page of the hero carousel's pager: a [MediaHeroHeader] with the backdrop, name and
 * logo of the series at that page. Taps are forwarded to [onHeroClick].
 */
class HeroCarouselPage(
    private val stableItems: List<MatchedTmdbTv>,
    private val tvLogos: Map<Int, String?>,
    private val onHeroClick: (MatchedTmdbTv) -> Unit,
) {

    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // A page index past the end of stableItems renders nothing instead of throwing.
        val tv = stableItems.getOrNull(page) ?: return

        // Backdrop URL only when the path isn't blank.
        val backdropUrl = tv.tmdb.backdropPath
            ?.takeIf(String::isNotBlank)
            ?.let { ServiceUrls.tmdbImage("w1280", it) }

        // The click lambda is remembered per callback and series, so the header gets the same
        // instance across recompositions until either one changes.
        MediaHeroHeader(
            imageUrl = backdropUrl,
            subtitle = tv.tmdb.name,
            logoUrl = tvLogos[tv.tmdb.id],
            onClick = remember(onHeroClick, tv) { { onHeroClick(tv) } },
        )
    }
}
