/*
 * The signed-in user's id and email, parsed from the auth response's "user" object.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class AuthUser(
    @SerializedName("id") val id: String,
    @SerializedName("email") val email: String,
)
