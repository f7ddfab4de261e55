/*
 * Holds the request body that asks for the current pairing status.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * deviceCode goes out under the same device_code key that PairStartResponse reads, sent with the
 * MAC address and device key.
 */
data class PairStatusRequest(
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("device_key")  val deviceKey: String,
    @SerializedName("device_code") val deviceCode: String
)
