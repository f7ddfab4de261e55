package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

// === Device pairing ===

data class PairStartRequest(
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("device_key")  val deviceKey: String
)
