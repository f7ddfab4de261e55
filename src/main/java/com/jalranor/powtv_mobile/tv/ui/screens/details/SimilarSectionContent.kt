/*
 * Renders the similar-titles part of a details screen inside an outer lazy list item: a localized
 * title, then a horizontal row of similar cards from the state's current value, then bottom
 * spacing. The count-based items call gets small function objects that look up each index's key,
 * content type and card in the same deduplicated list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

internal class SimilarSectionContent(
    private val tmdbSimilar: State<List<SimilarUi>>,
    private val onItemClick: (Int, StreamType) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionTitle(stringResource(R.string.similar_vein))
        Spacer(Modifier.height(18.dp))
        LazyRow(
            contentPadding = PaddingValues(horizontal = 64.dp, vertical = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Duplicate entries are dropped so that the item keys stay unique
            val similar = tmdbSimilar.value.distinctBy {
                "${it.type}-${it.localId}-${it.title}"
            }
            // All three lookups must be given the same deduplicated list so that each index points
            // to the same item. The key lambda must also build the same text as the distinctBy
            // selector: two items with the same type, local id and title collapse to one entry and
            // one key.
            items(
                count = similar.size,
                key = SimilarItemsKey({ item -> "${item.type}-${item.localId}-${item.title}" }, similar),
                contentType = SimilarItemsContentType(SimilarItemsDefaultContentType, similar),
            ) { index ->
                SimilarItemContent(similar, onItemClick)(this, index)
            }
        }
        Spacer(Modifier.height(44.dp))
    }
}
