/*
 * Draws the 20 dp eye icon for a password field. It picks the crossed-out icon when the shared
 * visibility flag reads true and the open eye otherwise, so the icon shows what a tap would do.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PasswordIconContent(
    private val showPassword: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        Icon(
            if (LoginScreenTabs.isPasswordVisible(showPassword)) {
                Icons.Default.VisibilityOff
            } else {
                Icons.Default.Visibility
            },
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
    }
}
