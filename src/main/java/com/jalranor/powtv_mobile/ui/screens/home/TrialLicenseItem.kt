/*
 * Draws a full-width trial banner under the status bar showing the remaining day count. While the
 * banner is insistent, it starts a delayed effect that reports the reminder as seen through
 * EssaiViewModel.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel

/** Trial bar showing how many days of the trial are left. */
internal class TrialLicenseItem(
    private val insistant: Boolean,
    private val essaiViewModel: EssaiViewModel,
    private val jours: Int,
) {
    /**
     * Red background while insistent, translucent white otherwise; an insistent
     * reminder is marked as seen after 15 seconds.
     */
    @Composable
    fun invoke() {
        // Keyed on insistant: if the flag changes before the 15 seconds pass, the running delay is
        // cancelled and restarted, so rappelVu only fires after the flag has stayed true that
        // long. Leaving composition cancels it as well.
        LaunchedEffect(insistant) {
            insistentRecall(insistant, essaiViewModel)
        }

        val backgroundColor = if (insistant) Color(0xFFB00020) else Color.White.copy(alpha = 0.06f)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Zero and negative day counts both show the last-day message. For jours = 3, the
            // days-left string is formatted with 3 as its argument.
            Text(
                text = if (jours <= 0) {
                    stringResource(R.string.license_trial_last_day)
                } else {
                    stringResource(R.string.license_trial_days_left, jours)
                },
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}
