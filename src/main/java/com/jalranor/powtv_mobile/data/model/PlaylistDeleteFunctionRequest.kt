/*
 * Gson request body naming one playlist by ID for deletion, alongside the device's MAC address and
 * key.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistDeleteFunctionRequest(
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("device_key") val deviceKey: String,
    @SerializedName("playlist_id") val playlistId: String
)
