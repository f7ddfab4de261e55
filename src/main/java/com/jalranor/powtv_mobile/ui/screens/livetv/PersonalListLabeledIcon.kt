/*
 * Same check-or-plus toggle and personal list description as PersonalListIcon, differing only in
 * the unselected tint.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.R

@Composable
fun AnimatedContentScope.PersonalListLabeledIcon(selected: Boolean) {
    val icon = if (selected) Icons.Filled.Check else Icons.Filled.Add
    val cd = stringResource(R.string.personal_list)
    // The unselected tint is plain white, which stays the same in every color scheme; the selected
    // tint is primary.
    val tint = if (selected) MaterialTheme.colorScheme.primary else Color.White
    Icon(icon, contentDescription = cd, tint = tint)
}
