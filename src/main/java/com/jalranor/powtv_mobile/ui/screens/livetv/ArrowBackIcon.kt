/*
 * Draws the auto-mirrored back arrow, which flips in right-to-left layouts, with no content
 * description.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun ArrowBackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
}
