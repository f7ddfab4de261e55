/*
 * A key function that returns null for every item, whatever its value.
 */
package com.jalranor.powtv_mobile.ui.screens.player

object EpisodesPanelDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
