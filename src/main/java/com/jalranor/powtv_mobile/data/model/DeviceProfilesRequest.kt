/*
 * Profiles request keyed by MAC address and device key, where account_scope is sent as true unless
 * the caller passes false.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class DeviceProfilesRequest(
    @SerializedName("mac_address")
    val macAddress: String,
    @SerializedName("device_key")
    val deviceKey: String,
    @SerializedName("account_scope")
    val accountScope: Boolean = true,
)
