/*
 * Reply body of a profile save; Gson leaves whichever of profile or error is missing as null.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class SaveProfileResponse(
    @SerializedName("profile")
    val profile: SupabaseUserProfile? = null,

    @SerializedName("error")
    val error: String? = null
)
