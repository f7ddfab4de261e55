/*
 * Holds the pairing status reply, which may carry a user ID, an access token and a refresh token.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a reply with no status key reads as pending and any absent token
 * stays null.
 */
data class PairStatusResponse(
    @SerializedName("status")         val status: String = "pending",
    @SerializedName("user_id")        val userId: String? = null,
    @SerializedName("access_token")   val accessToken: String? = null,
    @SerializedName("refresh_token")  val refreshToken: String? = null
)
