package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ItemGarderVisibleContent(content: @Composable LazyItemScope.() -> Unit) {
    // Runs in the caller's item scope, with no extra layout.
    content()
}

/** Adds one item to the details list whose [content] runs through [ItemGarderVisibleContent]. */
internal fun LazyListScope.itemGarderVisible(content: @Composable LazyItemScope.() -> Unit) {
    item { ItemGarderVisibleContent(content) }
}
