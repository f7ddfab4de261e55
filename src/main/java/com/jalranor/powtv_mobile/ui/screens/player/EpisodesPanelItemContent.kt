/*
 * Draws the episode row at a given index of a lazy list. Every row gets the same accent color and
 * the same two callbacks, and only the episode changes with the index.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.jalranor.powtv_mobile.ui.viewmodel.PlayerEpisodeUi

class EpisodesPanelItemContent(
    private val items: List<PlayerEpisodeUi>,
    private val accent: Color,
    private val onSelect: (PlayerEpisodeUi) -> Unit,
    private val onToggleWatched: (PlayerEpisodeUi) -> Unit,
) {
    /**
     * The row is chosen by index alone, so index must be within items.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        EpisodeRow(items[index], accent, onSelect, onToggleWatched)
    }
}
