/*
 * Holds the server's reply to a device link request.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * deviceId and error are nullable, so either may be absent from the JSON.
 */
data class LinkDeviceResponse(
    @SerializedName("success")   val success: Boolean,
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("error")     val error: String?
)
