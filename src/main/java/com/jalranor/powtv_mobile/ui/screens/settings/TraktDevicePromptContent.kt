/*
 * Shows the device-code sign-in step for Trakt inside a settings dialog. While the prompt is null
 * only a spinner is drawn. Once a prompt exists, the screen shows its user code in a bordered box
 * and a red button that opens the verification URL in an external activity. Below them sits a
 * small "waiting" row. The prompt and context are read only from constructor values, so a changed
 * prompt needs a new instance.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

/**
 * Both values are vals, so this composable cannot see prompt updates by itself; callers must
 * rebuild it with the new prompt.
 */
class TraktDevicePromptContent(
    private val prompt: SettingsViewModel.TraktDevicePrompt?,
    private val context: Context
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The else branch relies on the smart cast from this null check to read
            // prompt.userCode and prompt.verificationUrl without further null checks.
            when (prompt) {
                null -> {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), color = accentRed, strokeWidth = 2.5.dp)
                }
                else -> {
                    Text(stringResource(R.string.trakt_step_enter), color = textSec, fontSize = 13.sp)
                    // Clip runs before background so the translucent fill follows the 12dp rounded
                    // corners, and the border reuses the same shape so its outline matches.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White.copy(alpha = 0.06f))
                            .border(1.dp, accentRed.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                            .padding(horizontal = 22.dp, vertical = 12.dp)
                    ) {
                        // The wide letter spacing and large bold font set the code apart so it is
                        // easy to read and type on another device.
                        Text(
                            prompt.userCode,
                            color = textPri, fontSize = 26.sp,
                            fontWeight = FontWeight.Bold, letterSpacing = 4.sp
                        )
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(accentRed)
                            .clickable {
                                // Open the verification page; failures are ignored
                                runCatching {
                                    // Uri.parse does not validate the URL. If no activity can
                                    // handle the intent, startActivity throws, for example
                                    // ActivityNotFoundException, and runCatching absorbs it.
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(prompt.verificationUrl))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                }
                            }
                            .padding(horizontal = 18.dp, vertical = 10.dp)
                    ) {
                        Text(stringResource(R.string.trakt_step_open), color = textPri, fontWeight = FontWeight.SemiBold)
                    }
                    // The row is purely visual and drives no polling itself; it stays until the
                    // caller stops showing this content.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CircularProgressIndicator(modifier = Modifier.size(14.dp), color = textMuted, strokeWidth = 2.dp)
                        Text(stringResource(R.string.trakt_waiting), color = textMuted, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
