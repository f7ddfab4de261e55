/*
 * Models the login flow as one of four states: idle, loading with optional progress, success, or
 * error with a message.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.ImportProgress

sealed class LoginState {
    object Idle : LoginState()
    data class Loading(
        val message: String,
        val progress: Float? = null,
        val importProgress: ImportProgress? = null
    ) : LoginState()
    object Success : LoginState()
    data class Error(val message: String) : LoginState()
}
