/*
 * Reasons an auth attempt failed: four local input checks, or a repository failure's message.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

sealed class AuthError {
    object EmailInvalid : AuthError()
    object PasswordShort : AuthError()
    object PasswordMismatch : AuthError()
    object PasswordRequired : AuthError()
    data class Network(val message: String) : AuthError()
}
