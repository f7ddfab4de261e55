/*
 * Draws a text-only cancel control for the forgot-password flow: a padded box whose click runs the
 * dismiss callback it was built with. The instance is itself a composable function, so a parent
 * can hand it to any slot typed as a @Composable () -> Unit and it is called during composition.
 */
package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

internal class ForgotPasswordCancelButtonContent(
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    /**
     * The click lambda is remembered with onDismiss as its key, so it is rebuilt only if a
     * different callback is seen. Because clickable comes before padding, the 14 by 10 dp padding
     * is part of the touch area.
     */
    @Composable
    override fun invoke() {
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
                // The label comes from a string resource in the secondary text color.
                Text(
                    stringResource(R . string . welcome_forgot_cancel),
                    color = TextSecond,
                )
            }
    }
}
