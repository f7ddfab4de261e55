/*
 * Request body naming the device, by MAC address and device key, and the profile to delete.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class DeleteProfileRequest(
    @SerializedName("mac_address")
    val macAddress: String,
    @SerializedName("device_key")
    val deviceKey: String,
    @SerializedName("profile_id")
    val profileId: String,
)
