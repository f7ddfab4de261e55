/*
 * Renders the authentication form panel: mode tabs, email and password fields, a mode-dependent
 * confirm field or forgot-password link, a submit button and a mode-switch button. The class owns
 * no state of its own; every value it shows or edits lives in MutableState objects handed in by
 * the caller, and it only reads the view model's UI state. Mode changes from the tabs or the
 * secondary button rewrite the shared mode and clear the confirm text, while the primary button
 * reads the current mode at click time and sends the field values to either sign-up or login.
 */
package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import com.jalranor.powtv_mobile.ui.viewmodel.AuthUiState
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel

internal class WelcomeAuthContent(
    private val viewModel: AuthViewModel,
    private val mode: MutableState<AuthMode>,
    private val passwordConfirm: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val showForgotDialog: MutableState<Boolean>,
    private val uiState: State<AuthUiState>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .glassPanel(PowGlass.shapeLarge)
                    .padding(horizontal = 18.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Picking a tab clears only the confirm text; email and password carry over. The
            // confirm field therefore always starts empty after a mode change, so sign-up only
            // sends a confirmation typed after the switch.
            SegmentedTabs(
                selected = mode.value,
                onSelect = { nextMode ->
                    mode.value = nextMode
                    passwordConfirm.value = ""
                },
            )

            Spacer(Modifier.height(14.dp))

            GlassField(
                value = email.value,
                onValueChange = { email.value = it },
                label = stringResource(R.string.welcome_field_email),
                keyboardType = KeyboardType.Email,
            ) {
                Icon(Icons.Outlined.Email, contentDescription = null)
            }

            Spacer(Modifier.height(10.dp))

            GlassField(
                value = password.value,
                onValueChange = { password.value = it },
                label = stringResource(R.string.welcome_field_password),
                keyboardType = KeyboardType.Password,
                isPassword = true,
            ) {
                Icon(Icons.Outlined.Lock, contentDescription = null)
            }

            // The target is a Boolean, so the fade runs only when crossing between SignUp and any
            // other mode. SignUp shows the confirm field; every other mode shows the
            // forgot-password link. That link only sets showForgotDialog to true, and this class
            // never reads the flag back or draws a dialog.
            AnimatedContent(
                targetState = mode.value == AuthMode.SignUp,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "confirm",
            ) { show ->
                if (show) {
                    Column {
                        Spacer(Modifier.height(10.dp))
                        GlassField(
                            value = passwordConfirm.value,
                            onValueChange = { passwordConfirm.value = it },
                            label = stringResource(R.string.welcome_field_password_confirm),
                            keyboardType = KeyboardType.Password,
                            isPassword = true,
                        ) {
                            Icon(Icons.Outlined.Lock, contentDescription = null)
                        }
                    }
                } else {
                    Column {
                        Spacer(Modifier.height(8.dp))
                        TextButton(
                            onClick = { showForgotDialog.value = true },
                        ) {
                            Text(
                                stringResource(R.string.welcome_cta_forgot_password),
                                fontSize = 11.5.sp,
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(14.dp))

            // This is recomputed on every recomposition from uiState. While the state is Loading,
            // the primary button is disabled and shows its loading look, which blocks a second
            // submit until the state changes.
            val loading = uiState.value is AuthUiState.Loading
            LiquidPrimaryButton(
                text = stringResource(
                    if (mode.value == AuthMode.SignUp) R.string.welcome_cta_signup else R.string.welcome_cta_signin,
                ),
                enabled = !loading,
                loading = loading,
                onClick = {
                    if (mode.value ==
                        AuthMode.SignUp
                    ) {
                        viewModel.signUp(email.value, password.value, passwordConfirm.value)
                    } else {
                        viewModel.login(email.value, password.value)
                    }
                },
            )

            Spacer(Modifier.height(10.dp))

            // This toggle sends SignUp to Login and any other mode to SignUp. Like the tabs, it
            // clears the confirm text so switching modes never keeps an old confirmation.
            LiquidSecondaryButton(
                text =
                    stringResource(
                        if (mode.value == AuthMode.SignUp) R.string.welcome_cta_have_account else R.string.welcome_cta_no_account,
                    ),
                onClick = {
                    mode.value = if (mode.value == AuthMode.SignUp) AuthMode.Login else AuthMode.SignUp
                    passwordConfirm.value = ""
                },
            )
        }
    }
}
