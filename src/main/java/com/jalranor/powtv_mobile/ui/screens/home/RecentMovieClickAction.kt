/*
 * Holds a callback and one playlist item, and acts as a no-argument function that passes that item
 * to the callback.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import com.jalranor.powtv_mobile.data.model.PlaylistItem

private class RecentMovieClickAction(
    private val onClick: (Any?) -> Unit,
    private val item: PlaylistItem
) : () -> Unit {
    override fun invoke() {
        onClickItem()
    }

    fun onClickItem() {
        onClick.invoke(item)
    }
}
