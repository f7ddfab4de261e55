/*
 * Checks sign-up, login and password-reset input locally, then calls AuthRepository in
 * viewModelScope and publishes one AuthUiState at a time. A failed check sets an Error and sends
 * no request. Otherwise Loading is set before launching and is later replaced by the Result's
 * outcome. That state stays until consumeUiState resets it to Idle.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.auth.AuthRepository
import com.jalranor.powtv_mobile.data.model.AuthUser

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    val currentUser: StateFlow<AuthUser?> = authRepository.currentUser

    private val _uiState = MutableStateFlow<AuthUiState>(AuthUiState.Idle)
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * True whenever the repository holds a token. It is read on each access, so it is not
     * observable like currentUser.
     */
    val isAuthenticated: Boolean
        get() = authRepository.accessToken != null

    fun signUp(email: String, password: String, confirmPassword: String) {
        val trimmedEmail = email.trim()
        // Checks run in this order and only the first failure is reported, so a bad email with a
        // short password yields EmailInvalid.
        if (!isEmailValid(trimmedEmail)) { _uiState.value = AuthUiState.Error(AuthError.EmailInvalid); return }
        // Measures the untrimmed password: five characters fail, six pass.
        if (password.length < 6) { _uiState.value = AuthUiState.Error(AuthError.PasswordShort); return }
        if (password != confirmPassword) { _uiState.value = AuthUiState.Error(AuthError.PasswordMismatch); return }
        _uiState.value = AuthUiState.Loading
        viewModelScope.launch {
            // Failures map to Network with the exception message, or an empty string when that
            // message is null.
            authRepository.signUpWithEmail(trimmedEmail, password)
                .onSuccess { _uiState.value = AuthUiState.Success }
                .onFailure { _uiState.value = AuthUiState.Error(AuthError.Network(it.message ?: "")) }
        }
    }

    fun login(email: String, password: String) {
        val trimmedEmail = email.trim()
        if (!isEmailValid(trimmedEmail)) { _uiState.value = AuthUiState.Error(AuthError.EmailInvalid); return }
        // Login only requires a non-empty password; the six-character minimum applies to sign-up
        // alone.
        if (password.isEmpty()) { _uiState.value = AuthUiState.Error(AuthError.PasswordRequired); return }
        _uiState.value = AuthUiState.Loading
        viewModelScope.launch {
            authRepository.loginWithEmail(trimmedEmail, password)
                .onSuccess { _uiState.value = AuthUiState.Success }
                .onFailure { _uiState.value = AuthUiState.Error(AuthError.Network(it.message ?: "")) }
        }
    }

    /** Vraagt een wachtwoord-reset-mail aan. */
    fun requestPasswordReset(email: String) {
        val trimmedEmail = email.trim()
        if (!isEmailValid(trimmedEmail)) { _uiState.value = AuthUiState.Error(AuthError.EmailInvalid); return }
        _uiState.value = AuthUiState.Loading
        viewModelScope.launch {
            authRepository.requestPasswordReset(trimmedEmail)
                .onSuccess { _uiState.value = AuthUiState.ResetEmailSent }
                .onFailure { _uiState.value = AuthUiState.Error(AuthError.Network(it.message ?: "")) }
        }
    }

    /** Consumeert de huidige UI-state door terug te gaan naar Idle. */
    fun consumeUiState() {
        _uiState.value = AuthUiState.Idle
    }

    fun logout() = authRepository.logout()

    private fun isEmailValid(email: String): Boolean =
        email.isNotBlank() && email.contains("@") && email.length >= 5
}
