/*
 * Draws a check when selected and a plus otherwise, with the personal list string as the content
 * description; it must be called from within an AnimatedContentScope.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.R

@Composable
fun AnimatedContentScope.PersonalListIcon(selected: Boolean) {
    val icon = if (selected) Icons.Filled.Check else Icons.Filled.Add
    val cd = stringResource(R.string.personal_list)
    // When unselected, the tint is onSurface at 60% alpha, the same dimmed tone FavoriteIcon uses,
    // so both icons fade alike in either theme.
    val tint = if (selected) MaterialTheme.colorScheme.primary
               else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    Icon(icon, contentDescription = cd, tint = tint)
}
