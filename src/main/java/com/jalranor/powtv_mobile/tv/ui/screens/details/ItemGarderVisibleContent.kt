package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ItemGarderVisibleContent(content: @Composable LazyItemScope.() -> Unit) {
    // Runs in the caller's item scope, with no extra layout.
    content()
}
