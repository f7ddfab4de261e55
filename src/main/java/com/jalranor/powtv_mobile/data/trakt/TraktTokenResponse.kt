package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

// ============================================================================
// === MODÈLES JSON API TRAKT (gson, noms snake_case préservés) ===
// ============================================================================

data class TraktTokenResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Long? = null,
    @SerializedName("created_at") val createdAt: Long? = null,
)
