/*
 * Renders one of two widgets for the auth form, chosen by the Boolean passed on each call. Results
 * go into two MutableState holders that the caller creates and keeps. Because the class implements
 * a composable function type, an instance can be passed wherever a composable lambda taking
 * (AnimatedContentScope, Boolean) is expected. Typing replaces the confirmation text, and tapping
 * the link sets the dialog flag to true. Nothing here resets the flag or clears the text.
 */
package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R

// Animated part of the auth form: the password confirmation field while signing up,
// otherwise the "forgot password" link that opens its dialog.
internal class PasswordConfirmContent(
    private val passwordConfirm: MutableState<String>,
    private val showForgotDialog: MutableState<Boolean>
) : @Composable (AnimatedContentScope, Boolean) -> Unit {
    @Composable
    override operator fun invoke(animatedContentScope: AnimatedContentScope, isSignUp: Boolean) {
        if (isSignUp) {
            // This alias is needed because the local on the next lines shadows the field name.
            val value = passwordConfirm
            Column {
                Spacer(Modifier.height(10.dp))
                val passwordConfirm = value.value
                // The remember call has no keys, so this lambda is kept across recompositions. It
                // holds the MutableState, not the string, so it still writes the current field.
                val onPasswordConfirmChange = remember {
                    { newValue: String -> updatePasswordConfirm(value, newValue) }
                }
                GlassField(
                    passwordConfirm,
                    onPasswordConfirmChange,
                    stringResource(R.string.welcome_field_password_confirm),
                    KeyboardType.Password,
                    true,
                    { Icon(Icons.Outlined.Lock, contentDescription = null) }
                )
            }
        } else {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                val forgotPassword = stringResource(R.string.welcome_forgot_password)
                val modifier2 = Modifier.padding(top = 6.dp)
                // Passing this source with a null indication gives the link no ripple when it is
                // tapped.
                val interactionSource = remember { MutableInteractionSource() }
                val onForgotPasswordClick = remember { { openForgotDialog(showForgotDialog) } }
                Text(
                    forgotPassword,
                    modifier2.clickable(interactionSource, null, onClick = onForgotPasswordClick),
                    TextSecond,
                    fontSize = 12.sp
                )
            }
        }
    }

    /**
     * These helpers take the state as an argument, so the remembered lambdas capture only that
     * reference.
     */
    companion object {
        private fun updatePasswordConfirm(value: MutableState<String>, it: String) {
            value.value = it
        }

        private fun openForgotDialog(showForgotDialog: MutableState<Boolean>) {
            showForgotDialog.value = true
        }
    }
}
