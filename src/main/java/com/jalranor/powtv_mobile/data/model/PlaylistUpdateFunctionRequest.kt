/*
 * Gson body carrying a device's MAC and key with a playlist's id, name, type, URL and optional
 * credentials; the Kotlin fields name and type map to the keys playlist_name and playlist_type.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistUpdateFunctionRequest(
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("device_key") val deviceKey: String,
    @SerializedName("playlist_id") val playlistId: String,
    @SerializedName("playlist_name") val name: String,
    @SerializedName("playlist_type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?
)
