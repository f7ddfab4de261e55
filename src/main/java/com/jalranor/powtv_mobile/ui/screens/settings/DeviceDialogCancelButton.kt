/*
 * Draws a padded "Cancel" text button that does nothing itself but call the dismiss callback given
 * to it.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R

/**
 * The callback is fixed for this instance's lifetime, so a new instance is needed to change it.
 */
class DeviceDialogCancelButton(
    private val onDismiss: () -> Unit
) {

    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier
                .clickable { onDismiss() }
                .padding(horizontal = 14.dp, vertical = 10.dp)
        ) {
            Text(stringResource(R.string.cancel), color = textSec)
        }
    }
}
