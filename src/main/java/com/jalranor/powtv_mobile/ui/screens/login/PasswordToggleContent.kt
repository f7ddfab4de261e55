/*
 * Wraps the password eye icon in a clickable button that flips the shared visibility flag. The
 * icon and the toggle read the same state, so each tap redraws the icon.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PasswordToggleContent(
    private val showPassword: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        IconButton(onClick = { toggleShowPassword(showPassword) }) {
            PasswordIconContent(showPassword).invoke()
        }
    }

    private companion object {
        fun toggleShowPassword(showPassword: MutableState<Boolean>) {
            LoginScreenTabs.setPasswordVisible(showPassword, !LoginScreenTabs.isPasswordVisible(showPassword))
        }
    }
}
