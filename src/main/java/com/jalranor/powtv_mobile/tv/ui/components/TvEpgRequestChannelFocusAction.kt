package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.focus.FocusRequester

/** Rend le focus à la colonne des chaînes ; un échec est ignoré. */
internal class TvEpgRequestChannelFocusAction(
    private val thisBox: BoxScope, private val channelFocus: FocusRequester,
) : () -> Unit { override fun invoke() { runCatching { channelFocus.requestFocus() } } }
