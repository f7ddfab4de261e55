/*
 * Playlist fetch result holding the device status, read from any of four key names, and the
 * device's SupabasePlaylist entries.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class DevicePlaylistsResponse(
    @SerializedName(value = "device_status", alternate = ["statut_device", "status_device", "status"])
    val deviceStatus: String,

    @SerializedName("playlists")
    val playlists: List<SupabasePlaylist>,
)
