/*
 * Renders the similar entry at a given index as a card with its title and poster URL, and a click
 * runs a navigation action built from the navigation controller and that entry.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi
import androidx.navigation.NavController

class SimilarItemContent(
    private val items: List<SimilarUi>,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val similar = items[index]
        val title = similar.title
        val posterUrl = similar.posterUrl
        // The action is remembered on the controller and the entry, so recompositions reuse it
        // until either of them changes.
        SimilarCard(
            title = title,
            posterUrl = posterUrl,
            onClick = remember(navController, similar) {
                SimilarCardNavigateAction(navController, similar)
            },
        )
    }
}
