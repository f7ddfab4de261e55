/*
 * Reports whether any playlist item shares the player state's localId; an empty list yields false.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class IsCurrentFavoriteCheck {
    suspend operator fun invoke(
        state: PlayerState,
        list: List<PlaylistItem>
    ): Boolean {
        return list.any { it.localId == state.localId }
    }
}
