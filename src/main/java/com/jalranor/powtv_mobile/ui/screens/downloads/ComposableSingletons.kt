package com.jalranor.powtv_mobile.ui.screens.downloads

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Trailing list item that keeps the last entry clear of the navigation bar.
internal val navigationBarSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(
        Modifier.windowInsetsPadding(WindowInsets.navigationBars).height(8.dp)
    )
}
