/*
 * Binds one channel to onFavoriteClick, giving a no-argument action that passes that same channel
 * on each time it runs.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class LiveChannelsScreen2FavoriteAction(
    private val onFavoriteClick: Function1<PlaylistItem, Unit>,
    private val channel: PlaylistItem
) : Function0<Unit> {
    override operator fun invoke() {
        onFavoriteClick(channel)
    }
}
