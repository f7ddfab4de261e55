package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

/**
 * Body of oauth/token for a refresh. grant_type and redirect_uri are fixed for a device-flow app.
 */
data class TraktRefreshRequest(
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String,
    @SerializedName("redirect_uri") val redirectUri: String = "urn:ietf:wg:oauth:2.0:oob",
    @SerializedName("grant_type") val grantType: String = "refresh_token"
)
