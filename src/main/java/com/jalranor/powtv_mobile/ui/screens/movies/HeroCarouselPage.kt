/*
 * Shows one page of a pager-based hero carousel. The page index picks a matched movie. Its
 * backdrop URL, title and logo go to MediaHeroHeader with a click callback bound to that movie.
 * Logos are looked up by TMDB id, so a movie missing from movieLogos gets a null logo.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie

internal class HeroCarouselPage(
    private val items: List<MatchedTmdbMovie>,
    private val movieLogos: Map<Int, String?>,
    private val onHeroClick: (MatchedTmdbMovie) -> Unit,
) {
    @Composable
    operator fun invoke(scope: PagerScope, pageIndex: Int) {
        // An index past the end of items gives null from getOrNull, so that page draws nothing
        // instead of throwing.
        items.getOrNull(pageIndex)?.let { item ->
            // Blank backdrop paths produce no image URL
            val backdropUrl = item.tmdb.backdropPath?.takeUnless { it.isBlank() }?.let { path ->
                val urlSegment = ServiceUrls.tmdbImage("w1280", path)
                urlSegment
            }

            MediaHeroHeader(
                imageUrl = backdropUrl,
                title = item.tmdb.title,
                logoUrl = movieLogos[item.tmdb.id],
                onClick = remember(onHeroClick, item) { heroClickAction(onHeroClick, item) },
            )
        }
    }

    companion object {
        private fun heroClickAction(
            onHeroClick: (MatchedTmdbMovie) -> Unit,
            item: MatchedTmdbMovie,
        ): () -> Unit = { onHeroClick.invoke(item) }
    }
}
