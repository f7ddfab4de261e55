/*
 * Request body carrying only the e-mail for a password reset.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class PasswordResetRequest(@SerializedName("email") val email: String)
