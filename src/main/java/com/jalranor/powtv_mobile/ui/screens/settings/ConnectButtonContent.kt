/*
 * Draws a rounded connect button driven by the shared username and password holders and the
 * caller's connecting flag. While a connection is running, the label becomes a small white spinner
 * and taps are ignored. Otherwise a tap passes the current field values to onConnect.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

internal class ConnectButtonContent(
    private val connecting: Boolean,
    private val onConnect: (username: String, password: String) -> Unit,
    private val userState: MutableState<String>,
    private val passState: MutableState<String>
) : ComposableContent {
    @Composable
    override fun invoke() {
        // Tapping is allowed only when no connection is running and both fields contain a
        // non-whitespace character; for example, user "a" with password "   " leaves the button
        // disabled and drawn at 40% alpha.
        val enabled = !connecting && !userState.value.isBlank() &&
            !passState.value.isBlank()
        Box(
            modifier = Modifier.clip(RoundedCornerShape(12.dp))
                .background(if (enabled) accentRed else accentRed.copy(alpha = 0.4f))
                .clickable(enabled = enabled) { 
                    // The state values are read when the tap happens, so the latest typed text is
                    // sent rather than the text present when the button was composed.
                    onConnect(userState.value, passState.value) 
                }
                .padding(horizontal = 18.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            if (connecting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.connect), color = textPri,
                    fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
