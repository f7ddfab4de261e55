/*
 * One linked device of an account, parsed by Gson; the JSON key "devices" fills a single nested
 * device object.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class AccountDeviceLink(
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("linked_at") val linkedAt: String?,
    @SerializedName("devices") val device: DeviceInfo?,
)
