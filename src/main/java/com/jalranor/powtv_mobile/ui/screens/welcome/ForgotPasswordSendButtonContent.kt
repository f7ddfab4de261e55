/*
 * Draws the primary send action: a red rounded pill whose click passes the current email text to
 * onSubmit. The email is read from emailState when the user taps, not during composition, so the
 * value sent is whatever the field holds at that moment.
 */
package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

internal class ForgotPasswordSendButtonContent(
    private val onSubmit: (String) -> Unit,
    private val emailState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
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
                // The label is semibold in the primary text color, for contrast on the red fill.
                Text(
                    stringResource(R . string . welcome_forgot_send),
                    color = TextPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
    }
}
