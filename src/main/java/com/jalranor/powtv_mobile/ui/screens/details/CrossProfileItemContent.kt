/*
 * Renders the cross-profile alternate at a given index as a source card that shows the item and
 * the name of its profile.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

class CrossProfileItemContent(
    private val items: List<DetailsViewModel.CrossProfileAlternate>,
    private val viewModel: DetailsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val alt = items[index]
        // The click action is remembered on the view model and the alternate, so recompositions
        // reuse one instance until either of them changes.
        CrossProfileSourceCard(
            item = alt.item,
            profileName = alt.profileName,
            onClick = remember(viewModel, alt) { CrossProfileAlternateSelectAction(viewModel, alt) },
        )
    }
}
