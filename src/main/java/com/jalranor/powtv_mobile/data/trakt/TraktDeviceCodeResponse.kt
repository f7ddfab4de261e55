/*
 * Gson-mapped device-flow start reply: device code for polling, user code and URL to show, expiry
 * and poll interval.
 */
package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

data class TraktDeviceCodeResponse(
    @SerializedName("device_code") val deviceCode: String,
    @SerializedName("user_code") val userCode: String,
    @SerializedName("verification_url") val verificationUrl: String,
    @SerializedName("expires_in") val expiresIn: Int,
    val interval: Int
)
