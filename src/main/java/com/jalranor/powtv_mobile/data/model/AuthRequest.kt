package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/** E-mail and password, for sign-up and sign-in alike. */
data class AuthRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
)
