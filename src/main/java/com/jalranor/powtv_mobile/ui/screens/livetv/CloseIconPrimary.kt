/*
 * Draws the filled close icon with no content description, tinted with the theme's primary color
 * instead of the inherited content color.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun CloseIconPrimary() {
    Icon(Icons.Filled.Close, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
}
