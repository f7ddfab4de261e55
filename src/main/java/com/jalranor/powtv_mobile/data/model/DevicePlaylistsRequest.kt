/*
 * Request body identifying a device by MAC address and key so its playlists can be fetched.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class DevicePlaylistsRequest(
    @SerializedName("mac_address")
    val macAddress: String,

    @SerializedName("device_key")
    val deviceKey: String,
)
