/*
 * Draws a padded cancel text that calls onDismiss when tapped, and blocks that dismissal while a
 * connection attempt is running.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

internal class OsLoginCancelButton(
    private val connecting: Boolean,
    private val onDismiss: () -> Unit
) : ComposableContent {
    @Composable
    override fun invoke() {
        Box(
            modifier = Modifier.clickable(
                enabled = !connecting,
                onClick = { onDismiss() }
            ).padding(horizontal = 14.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) { Text(stringResource(R.string.cancel), color = textSec) }
    }
}
