package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

/**
 * Cancel button for the forgot-password dialog. It has no clip or background, so it shows as plain
 * text. Because clickable comes before padding, the 14 by 10 dp padding is part of the tap target.
 */
internal class ForgotPasswordCancelButtonContent(
    private val onDismiss: () -> Unit,
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Same skip rule as the send button: skip only when changed's low bits are 0b0010 and the
        // composer is skipping.
        if ((changed and 0b0011) != 0b0010 || !composer . skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2078116767,
                    changed,
                    -1,
                    "com.jalranor.powtv_mobile.ui.screens.welcome.ForgotPasswordDialog.<anonymous> (WelcomeAuthScreen.kt:1032)",
                )
            }
            // ── Cancel button ─────────────────────────────────────────────
            Box(
                modifier =
                    Modifier
                        .clickable(
                            onClick = remember(onDismiss) {
                                { onDismiss() }
                            },
                        )
                        .padding(horizontal = 14 . dp, vertical = 10 . dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    stringResource(R . string . welcome_forgot_cancel),
                    color = TextSecond,
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Leaves the earlier button in place without emitting anything.
            composer . skipToGroupEnd()
        }
    }
}
