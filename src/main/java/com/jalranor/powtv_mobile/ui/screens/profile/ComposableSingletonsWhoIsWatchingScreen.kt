/*
 * Defines fixed composable text pieces whose string resources are resolved when composed: a dimmed
 * cancel label, two bold white 20sp titles and a smaller dimmed warning.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R

/**
 * The RowScope receiver means this can only be used as content inside a row-based slot; 0.7 alpha
 * keeps the label visually weaker than the titles.
 */
internal val lambda1: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.cancel), color = Color.White.copy(alpha = 0.7f))
}

internal val lambda2: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.delete),
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Smaller 14sp type and 0.72 alpha mark this as secondary text under a title.
 */
internal val lambda3: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.profile_delete_warning),
        color = Color.White.copy(alpha = 0.72f),
        fontSize = 14.sp
    )
}

/**
 * Same style as lambda2, so both titles look alike.
 */
internal val lambda4: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.profile_playlists_title),
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}
