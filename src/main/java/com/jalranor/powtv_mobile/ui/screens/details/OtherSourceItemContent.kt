/*
 * Renders the playlist item at a given index as a source card, and marks it active when its local
 * id equals the local id of the content being shown.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

class OtherSourceItemContent(
    private val items: List<PlaylistItem>,
    private val content: PlaylistItem,
    private val viewModel: DetailsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val isCurrent = item.localId == content.localId
        // The click action is remembered on the view model and the item, so it is rebuilt only
        // when either of them changes.
        OtherSourceCard(
            item = item,
            isActive = isCurrent,
            onClick = remember(viewModel, item) { PlaylistSourceSelectAction(viewModel, item) },
        )
    }
}
