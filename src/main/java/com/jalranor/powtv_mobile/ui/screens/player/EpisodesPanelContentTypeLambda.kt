/*
 * Turns an episode-based content-type function into one that takes a list index.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import com.jalranor.powtv_mobile.ui.viewmodel.PlayerEpisodeUi

class EpisodesPanelContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<PlayerEpisodeUi>,
) : (Int) -> Any? {
    /**
     * An index outside items fails in the list lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
