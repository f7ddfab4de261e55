/*
 * Maps a device's MAC address and key to snake_case JSON keys through Gson.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class LicenseCheckRequest(
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("device_key") val deviceKey: String
)
