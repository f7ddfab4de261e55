/*
 * Shows the login error message in a dark card with a red border. It reads a shared LoginState
 * holder and draws nothing unless the current value is an Error. Its invoke takes an
 * AnimatedVisibilityScope, so it is built to run as animated visibility content.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.ui.viewmodel.LoginState

internal class LoginErrorContent(
    private val loginState: State<LoginState>
) {

    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        // Reading loginState.value here subscribes this composable to the state, so the card
        // appears or disappears on recomposition when the state changes.
        if (loginState.value is LoginState.Error) {
            // The clip comes before the background so the dark fill keeps the 16 dp corners; the
            // outer padding spaces the card, and the inner padding spaces the text from the
            // border.
            Box(
                modifier = Modifier
                    .padding(horizontal = 24.dp, vertical = 24.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(color = Color(0xFF2A0A0A))
                    .border(1.dp, AccentRed.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = (loginState.value as LoginState.Error).message,
                    color = AccentRed,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
