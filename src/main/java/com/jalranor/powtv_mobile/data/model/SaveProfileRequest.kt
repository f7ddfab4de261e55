package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

// ------------------------------------------------------------------------------------------------
// Supabase Models
// ------------------------------------------------------------------------------------------------

data class SaveProfileRequest(
    @SerializedName("mac_address")
    val macAddress: String,

    @SerializedName("device_key")
    val deviceKey: String,

    @SerializedName("profile")
    val profile: SupabaseUserProfile,

    @SerializedName("account_scope")
    val accountScope: Boolean = true
)
