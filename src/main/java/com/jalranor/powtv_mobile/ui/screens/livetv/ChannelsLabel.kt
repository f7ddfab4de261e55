/*
 * Shows the channels string resource as a label-large heading in the current theme's typography.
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
fun ChannelsLabel() {
    // The padding of 16dp sideways and 8dp vertically and the text style match EpgLabel, so a
    // change to one heading should also go to the other.
    Text(
        stringResource(R.string.channels),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = MaterialTheme.typography.labelLarge
    )
}
