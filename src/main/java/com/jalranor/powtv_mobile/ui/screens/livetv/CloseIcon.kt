/*
 * Draws the filled close icon with no content description, tinted with the inherited content
 * color.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun CloseIcon() {
    Icon(Icons.Filled.Close, contentDescription = null)
}
