/*
 * Shows a channel's name and, only when an EPG program is passed, that program's title with a thin
 * progress bar under it. The caller provides both values, and nothing is stored here except a
 * remembered progress lambda.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

@Composable
internal fun `ChannelNameAndProgram`(
    channel: PlaylistItem,
    program: EpgProgram?
) {
    // Top-start placement keeps the name on the first row either way, so a null program just makes
    // the column shorter.
    Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Limiting the name to one line with an ellipsis keeps long channel names from making the
        // row taller.
        Text(channel.name, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Medium)
        if (program != null) {
            Text(program.title, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(2.dp))
            // Keyed on program, so a new lambda is built only when a different program object
            // arrives. The lambda form lets the indicator read progress when it draws, not during
            // composition.
            val programProgress = remember(program) { {
                program.progress
            } }
            // The lambda overload expects a fraction from 0f to 1f, drawn as a full-width bar 2.dp
            // tall.
            LinearProgressIndicator(progress =  programProgress, modifier = Modifier.fillMaxWidth().height(2.dp), color = MaterialTheme.colorScheme.primary, trackColor = MaterialTheme.colorScheme.surfaceVariant)
        }
    }
}
