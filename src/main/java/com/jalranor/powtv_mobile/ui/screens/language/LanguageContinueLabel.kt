/*
 * Shows the localized continue text as a bold, letter-spaced label inside a row.
 */
package com.jalranor.powtv_mobile.ui.screens.language

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.core.R

import java.util.Locale

@Composable
internal fun RowScope.LanguageContinueLabel() {
    // Locale.ROOT keeps uppercasing the same on every device locale.
    Text(
        stringResource(R.string.continue_action).uppercase(Locale.ROOT),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.2.sp
    )
}
