/*
 * Turns an episode key function into one that takes a list index.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import com.jalranor.powtv_mobile.ui.viewmodel.PlayerEpisodeUi

class EpisodesPanelKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<PlayerEpisodeUi>,
) : (Int) -> Any {
    /**
     * The key comes from the episode, not from the index itself.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
