package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R

// Button content labels of the TV player screen.
internal val TvQuickButtonLabelSoftware: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.player_action_software)) }

/**
 * Each label is one top-level lambda value, so every button reuses the same content instance.
 */
internal val TvQuickButtonLabelRetry: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.retry)) }

internal val LABEL_BACK_OVERFLOW: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.retry)) }

internal val LABEL_BACK_BLOCKED: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.back)) }
