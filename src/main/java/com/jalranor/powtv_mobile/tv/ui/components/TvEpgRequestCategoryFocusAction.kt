package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester

/** Rend le focus au rail des catégories ; un échec est ignoré. */
internal class TvEpgRequestCategoryFocusAction(
    private val thisRow: RowScope, private val categoryFocus: FocusRequester,
) : () -> Unit { override fun invoke() { runCatching { categoryFocus.requestFocus() } } }
