/*
 * Shows the EPG string resource as a label-large heading in the theme typography.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

@Composable
fun EpgLabel() {
    // Same padding and style as ChannelsLabel, so the two headings only look alike while both stay
    // in step.
    Text(
        stringResource(R.string.epg),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = MaterialTheme.typography.labelLarge
    )
}
