/*
 * Draws one similar-title card, picked from the list by index. It uses the backdrop image and
 * falls back to the poster when there is none, and a click on the card sends the item's id and
 * type on.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

internal class SimilarItemContent(

    private val items: List<SimilarUi>,

    private val onItemClick: (Int, StreamType) -> Unit

) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val similar = items[index]
        SimilarCard(
            title = similar.title,
            imageUrl = similar.backdropUrl ?: similar.posterUrl,
            onClick = SimilarItemClick(similar, onItemClick),

            )
    }
}
