/*
 * Renders the available-sources section of the details screen inside one lazy list item. It shows
 * a title, a horizontal row with one card per source, a note when there is at most one source, and
 * bottom spacing. Every card shows the same image and names its own source. The card whose localId
 * matches the current item is flagged, and each click is handed to SelectSourceAction along with
 * that flag.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.etiquetteMedia
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.util.TitleCleaner

/**
 * The two State holders are read during composition, so new TMDB image URLs recompose the row.
 */
internal class SourcesSectionContent(
    private val allSources: List<PlaylistItem>,
    private val currentItem: PlaylistItem,
    private val tmdbBackdropUrlState: State<String?>,
    private val tmdbPosterUrlState: State<String?>,
    private val viewModel: DetailsViewModel,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        with(itemScope) {
            SectionTitle(
                text = stringResource(R.string.available_sources),
            )
            Spacer(modifier = Modifier.height(18.dp))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 64.dp, vertical = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Keying by localId keeps card identity across list changes; two sources sharing a
                // localId would make LazyRow throw on the duplicate key.
                items(
                    items = allSources,
                    key = { it.localId },
                ) { source ->
                    val isCurrent = source.localId == currentItem.localId
                    val label = etiquetteMedia(source.name, source.groupTitle, source.language)
                    // Image fallback order is TMDB backdrop, TMDB poster, the current item's
                    // backdrop, then its logo; the result can still be null.
                    val imageUrl = tmdbBackdropUrlState.value
                        ?: tmdbPosterUrlState.value
                        ?: currentItem.backdropUrl
                        ?: currentItem.logoUrl
                    SourceCard(
                        label = label,
                        imageUrl = imageUrl,
                        isCurrent = isCurrent,
                        displayTitle = TitleCleaner.cleanDisplayTitle(source.name),
                        onClick = SelectSourceAction(isCurrent, viewModel, source),
                    )
                }
            }
            // Covers an empty list as well as a list holding only the current source.
            if (allSources.size <= 1) {
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = stringResource(R.string.no_other_source),
                    modifier = Modifier.padding(horizontal = 64.dp),
                    color = TextMuted,
                    fontSize = 13.sp,
                )
            }
            // Gap before whatever section follows in the parent list.
            Spacer(modifier = Modifier.height(44.dp))
        }
    }
}
