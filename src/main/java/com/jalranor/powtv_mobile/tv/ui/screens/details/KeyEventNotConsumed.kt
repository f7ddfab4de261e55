/*
 * Key handler that reports every key event as unconsumed, so it propagates.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.ui.input.key.KeyEvent

internal val KeyEventNotConsumed: (KeyEvent) -> Boolean = { false }
