package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

// Device-flow-start. @SerializedName brukes der feltnavn ikke matcher snake_case.
data class TraktDeviceCodeRequest(
    @SerializedName("client_id") val clientId: String
)
