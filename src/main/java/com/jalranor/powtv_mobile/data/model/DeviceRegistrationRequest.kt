/*
 * Registration request body that carries only the device's MAC address.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class DeviceRegistrationRequest(
    @SerializedName("mac_address")
    val macAddress: String,
)
