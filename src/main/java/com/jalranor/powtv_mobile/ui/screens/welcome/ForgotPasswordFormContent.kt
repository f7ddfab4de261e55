package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R

/**
 * Message and email input for the forgot-password dialog. Reading emailState.value in this scope
 * means every edit recomposes this content.
 */
internal class ForgotPasswordFormContent(
    private val emailState: MutableState<String>,
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Skip only when changed's low bits are 0b0010 and the composer is skipping.
        if ((changed and 0b0011) != 0b0010 || !composer . skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    679837922,
                    changed,
                    -1,
                    "com.jalranor.powtv_mobile.ui.screens.welcome.ForgotPasswordDialog.<anonymous> (WelcomeAuthScreen.kt:1000)",
                )
            }
            // ── Form: message + email field ───────────────────────────────
            Column {
                Text(
                    stringResource(R . string . welcome_forgot_message),
                    color = TextSecond,
                    fontSize = 13 . sp,
                )
                Spacer(Modifier . height(14 . dp))
                // The onValueChange lambda is remembered with no keys. It is created once and
                // keeps writing to the emailState captured at first composition.
                GlassField(
                    value = emailState . value,
                    onValueChange = remember {
                        { value: String -> emailState . value = value }
                    },
                    placeholder = stringResource(R . string . welcome_field_email),
                    keyboardType = KeyboardType . Email,
                    leadingContent = `ComposableSingletons$WelcomeAuthScreenKt` . `lambda-8`,
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reuses the earlier form output and emits nothing.
            composer . skipToGroupEnd()
        }
    }
}
