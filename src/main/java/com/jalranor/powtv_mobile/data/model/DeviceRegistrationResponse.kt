/*
 * Registration result holding a server message, the registered DeviceInfo and the is_new flag from
 * the server.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class DeviceRegistrationResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("device")
    val device: DeviceInfo,

    @SerializedName("is_new")
    val isNew: Boolean,
)
