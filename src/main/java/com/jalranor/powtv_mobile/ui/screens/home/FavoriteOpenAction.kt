/*
 * No-argument callback that passes the bound playlist item to onOpen when invoked.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class FavoriteOpenAction(
    private val onOpen: (Any?) -> Any?,
    private val item: PlaylistItem
) : () -> Unit {

    override fun invoke() {
        onOpen.invoke(item)
    }
}
