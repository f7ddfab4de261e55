/*
 * States of one auth request: idle, in progress, succeeded, reset mail sent, or failed with an
 * AuthError.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

sealed class AuthUiState {
    object Idle : AuthUiState()
    object Loading : AuthUiState()
    object Success : AuthUiState()
    /** Wachtwoord-resetmail verzonden. */
    object ResetEmailSent : AuthUiState()
    data class Error(val error: com.jalranor.powtv_mobile.ui.viewmodel.AuthError) : AuthUiState()
}
