/*
 * Request body that Gson serializes under snake_case JSON keys; it names the device by MAC address
 * and device key, and username and password may be null.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistAddFunctionRequest(
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("device_key") val deviceKey: String,
    @SerializedName("playlist_name") val name: String,
    @SerializedName("playlist_type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?
)
