/*
 * Holds one composable lambda, kept as a single shared value in an object, that shows the
 * localized validate string as tv material3 Text.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.license

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R

object ComposableSingletonsTvAuthErrorScreen {
    // Content of the validate button
    internal val lambda1: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.validate))
    }
}
