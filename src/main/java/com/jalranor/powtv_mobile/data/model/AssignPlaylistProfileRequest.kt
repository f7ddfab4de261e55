/*
 * Request body that assigns a playlist, and optionally a profile, on one device identified by MAC
 * address and device key.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * A null profileId is left out of the JSON when Gson runs with its default settings, which do not
 * write nulls.
 */
data class AssignPlaylistProfileRequest(
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("device_key") val deviceKey: String,
    @SerializedName("playlist_id") val playlistId: String,
    @SerializedName("profile_id") val profileId: String?,
)
