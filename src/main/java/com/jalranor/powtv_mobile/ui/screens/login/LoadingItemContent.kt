/*
 * Shows the progress card for a login in flight. The card is a glass panel with a spinner, the
 * state's message and, when the state carries a progress value, a linear bar, followed by a 16 dp
 * gap. It reads the shared login state during composition, so the card redraws whenever that state
 * changes. The caller must emit this item only while the state is Loading.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import com.jalranor.powtv_mobile.ui.viewmodel.LoginState
import androidx.compose.foundation.shape.RoundedCornerShape

internal class LoadingItemContent(
    private val loginState: State<LoginState>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // This is an unchecked cast: any other LoginState subtype here throws ClassCastException,
        // so this item must be placed behind a Loading check.
        val state = loginState.value as LoginState.Loading
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .glassPanel(RoundedCornerShape(24.dp))
                .padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(40.dp),
                color = AccentRed,
                strokeWidth = 3.dp,
            )
            Spacer(Modifier.height(20.dp))
            Text(
                state.message,
                color = TextPri,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )

            // When progress is null, only the spinner and message are drawn; the bar and its
            // spacer are skipped together, so the card keeps no blank gap.
            if (state.progress != null) {
                Spacer(Modifier.height(16.dp))
                LinearProgressIndicator(
                    progress = { progressOf(state) },
                    modifier = Modifier.fillMaxWidth(0.8f).height(4.dp).clip(RoundedCornerShape(50)),
                    color = AccentRed,
                    trackColor = BorderDim,
                )
            }
        }

        Spacer(Modifier.height(16.dp))
    }

    private companion object {
        /**
         * The non-null assertion holds because this is only called inside the null check above, on
         * the same captured state.
         */
        fun progressOf(state: LoginState.Loading): Float {
            return state.progress!!
        }
    }
}
