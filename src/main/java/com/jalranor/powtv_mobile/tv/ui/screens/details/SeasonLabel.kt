/*
 * Renders one season's localized season_n label, e.g. season 3 formatted into that resource, at 13
 * sp inside a row, using bold weight when isSelected is true and normal weight otherwise.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R

@Composable
internal fun RowScope.SeasonLabel(season: Int, isSelected: Boolean) {
    Text(
        text       = stringResource(R.string.season_n, season),
        fontSize   = 13.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
    )
}
