/*
 * Gson-mapped pair of a playlist id and an optional profile id; the JSON key id fills playlistId.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistProfileAssignment(
    @SerializedName("id") val playlistId: String,
    @SerializedName("profile_id") val profileId: String? = null
)
