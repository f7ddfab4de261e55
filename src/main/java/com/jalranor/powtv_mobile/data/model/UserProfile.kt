package com.jalranor.powtv_mobile.data.model

/**
 * A user profile ("who is watching"), stored as JSON in the session DataStore and mirrored to the
 * cloud as [SupabaseUserProfile]. [playlistIds] is the profile's catalogue of playlists it uses
 * without owning them; it lives only on this device.
 */
data class UserProfile(
    val id: String,
    val name: String,
    val avatarKey: String = "avatar_1",
    val color: Int = 0,
    val pinHash: String? = null,
    val position: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val playlistIds: List<String>? = null,
) {
    val hasPin: Boolean get() = !pinHash.isNullOrBlank()

    /** Gson leaves a missing list null whatever the default, hence the null-safe view. */
    val usedPlaylistIds: List<String> get() = playlistIds.orEmpty()
}
