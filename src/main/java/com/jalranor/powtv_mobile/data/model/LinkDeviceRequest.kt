package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

// === Device auto-link ===

data class LinkDeviceRequest(
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("device_key")  val deviceKey: String,
    @SerializedName("auto")        val auto: Boolean? = null
)
