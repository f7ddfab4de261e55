package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester

/** Demande le focus sur la ligne de programmes ; true si la demande n'a pas échoué. */
internal class TvEpgRequestLaneFocusAction(
    private val thisRow: RowScope, private val laneFocus: FocusRequester,
) : () -> Boolean { override fun invoke(): Boolean = runCatching { laneFocus.requestFocus() }.isSuccess }
