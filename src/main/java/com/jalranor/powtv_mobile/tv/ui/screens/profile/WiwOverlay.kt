/*
 * Sealed set of overlay states for the profile screen: none, unlock or playlists for a given
 * profile, or an editor whose profile may be null.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import com.jalranor.powtv_mobile.data.model.UserProfile

internal sealed interface WiwOverlay {
    data object None : WiwOverlay
    data class Unlock(val profile: UserProfile) : WiwOverlay
    data class Editor(val existing: UserProfile?) : WiwOverlay
    data class Playlists(val profile: UserProfile, val entrerApres: Boolean) : WiwOverlay
}
