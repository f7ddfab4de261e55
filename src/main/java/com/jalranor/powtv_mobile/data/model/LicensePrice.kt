/*
 * Carries one license price that Gson reads from JSON.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a key missing from the JSON leaves that field null.
 */
data class LicensePrice(
    @SerializedName("amount")
    val amount: Double? = null,

    @SerializedName("currency")
    val currency: String? = null,

    @SerializedName("type")
    val type: String? = null
)
