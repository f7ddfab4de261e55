/*
 * Returns null for any channel it is given and ignores the argument.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem

object LiveChannelsItems92NullType : Function1<PlaylistItem, Nothing?> {
    override operator fun invoke(it: PlaylistItem): Nothing? = null
}
