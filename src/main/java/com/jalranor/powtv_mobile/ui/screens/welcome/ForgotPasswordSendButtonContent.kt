package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

/**
 * Send button for the forgot-password dialog. The click reads emailState.value at tap time, so
 * onSubmit gets the latest text, empty included. The handler is rebuilt only when onSubmit
 * changes. Clip comes before background and clickable, so the fill and ripple keep the rounded
 * corners.
 */
internal class ForgotPasswordSendButtonContent(
    private val onSubmit: (String) -> Unit,
    private val emailState: MutableState<String>,
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The body is skipped only when the low two bits of changed are 0b0010 and the composer
        // allows skipping.
        if ((changed and 0b0011) != 0b0010 || !composer . skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    146991133,
                    changed,
                    -1,
                    "com.jalranor.powtv_mobile.ui.screens.welcome.ForgotPasswordDialog.<anonymous> (WelcomeAuthScreen.kt:1017)",
                )
            }
            // ── Send button ───────────────────────────────────────────────
            Box(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(10 . dp))
                        .background(AccentRed)
                        .clickable(
                            onClick = remember(onSubmit) {
                                { onSubmit(emailState . value) }
                            },
                        ).padding(horizontal = 18 . dp, vertical = 10 . dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    stringResource(R . string . welcome_forgot_send),
                    color = TextPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Checks the same flag as the start call, so start and end stay paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the earlier button as it was and emits nothing new.
            composer . skipToGroupEnd()
        }
    }
}
