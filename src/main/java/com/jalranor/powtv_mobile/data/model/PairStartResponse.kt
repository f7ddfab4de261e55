/*
 * Holds the reply that begins device pairing, which Gson reads from JSON.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * All three fields default to null, and expiresAt stays a raw string rather than a parsed time.
 */
data class PairStartResponse(
    @SerializedName("device_code") val deviceCode: String? = null,
    @SerializedName("expires_at")  val expiresAt: String? = null,
    @SerializedName("error")       val error: String? = null
)
