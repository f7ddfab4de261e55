/*
 * Gson request body for adding a playlist that names the device by a single device_id; username
 * and password may be null.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistAddRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("playlist_name") val name: String,
    @SerializedName("playlist_type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?
)
