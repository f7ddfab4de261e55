/*
 * Holds the two button bodies of the TV update dialog as shared composable lambdas, each showing
 * one localized label.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R

// Contenus des boutons du dialogue de mise à jour TV.
internal val laterButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.later))
}

/**
 * Same shape as laterButtonContent, but reads the update string.
 */
internal val updateButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.update))
}
