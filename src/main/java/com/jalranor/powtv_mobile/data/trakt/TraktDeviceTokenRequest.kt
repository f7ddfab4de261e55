/*
 * Token-poll body that pairs the device code with the client id and secret, serialized in
 * snake_case.
 */
package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

data class TraktDeviceTokenRequest(
    val code: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String
)
