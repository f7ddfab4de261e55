/*
 * Device record parsed from JSON, where status accepts any of four key names and deviceKey may be
 * null.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @SerializedName("mac_address")
    val macAddress: String,
    @SerializedName("device_key")
    val deviceKey: String?,
    @SerializedName(value = "status", alternate = ["statut_device", "device_status", "status_device"])
    val status: String,
)
