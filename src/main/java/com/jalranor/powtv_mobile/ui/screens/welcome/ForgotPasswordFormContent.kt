/*
 * Shows a forgot-password prompt above an email input. The field reads and writes emailState,
 * which the caller owns. Any other composable given the same MutableState sees the text the user
 * types.
 */
package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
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

/**
 * emailState is never replaced here. It is changed only through the field's onValueChange.
 */
internal class ForgotPasswordFormContent(
    private val emailState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            // ── Form: message + email field ───────────────────────────────
            Column {
                Text(
                    stringResource(R . string . welcome_forgot_message),
                    color = TextSecond,
                    fontSize = 13 . sp,
                )
                // This adds a fixed 14 dp gap between the prompt and the field.
                Spacer(Modifier . height(14 . dp))
                // Reading emailState.value here makes this composition track it, so each keystroke
                // recomposes the field with the new text. The remember call has no keys, so the
                // setter lambda is made once and keeps writing to the same emailState, which is a
                // val. The icon's contentDescription is null, so accessibility services treat it
                // as decoration.
                GlassField(
                    value = emailState . value,
                    onValueChange = remember {
                        { value: String -> emailState . value = value }
                    },
                    label = stringResource(R . string . welcome_field_email),
                    keyboardType = KeyboardType . Email,
                    leadingContent = { Icon(Icons.Outlined.Email, contentDescription = null) },
                )
            }
    }
}
