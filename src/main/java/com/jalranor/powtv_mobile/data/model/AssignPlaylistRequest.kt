package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/** Adds a cloud playlist to a profile's catalogue ("assign-playlist"). */
data class AssignPlaylistRequest(
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("device_key") val deviceKey: String,
    @SerializedName("playlist_id") val playlistId: String,
    @SerializedName("profile_id") val profileId: String,
)
